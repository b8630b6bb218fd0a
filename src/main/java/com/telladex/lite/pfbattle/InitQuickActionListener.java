/*
 * Runs the per-row popup menu's actions on the row stored in the fragment's selectedPosition.
 * Action 0 makes that row the current turn, 1 rerolls its initiative, 2 shows its miniature, 3
 * opens the initiative edit dialog, and 4 slides the row out before it is removed. Rows affected
 * by a change are animated by posting a SlideInRunnable to the list, and each action logs a click
 * event.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telladex.lite.pfbattle.popup.QuickActionItemListener;

final class InitQuickActionListener implements QuickActionItemListener {
    final BattleInitFragment fragment;

    InitQuickActionListener(BattleInitFragment owner) {
        fragment = owner;
    }

    @Override
    public final void onActionSelected(int actionId) {
        switch (actionId) {
        default:
            break;
        case 0:
            fragment.battle.setTurn(fragment.selectedPosition);
            fragment.list.post(new SlideInRunnable(fragment, fragment.currentPosition, R.anim.slide_in_left));
            BattleTools.trackEvent("Click", "Initiative", "Set");
            break;
        case 1:
            // The title is read before the reroll because re-sorting can move the row;
            // indexOf(name) then finds where it landed.
            String name = fragment.battle.nameAt(fragment.selectedPosition);
                    fragment.battle.resetCombatant(fragment.selectedPosition);
            fragment.list.post(new SlideInRunnable(fragment, fragment.battle.indexOf(name), R.anim.slide_in_left));
            BattleTools.trackEvent("Click", "Initiative", "Roll");
            break;
        case 2:
                    ((BattleMainActivity) fragment.getActivity()).selectMiniature(fragment.selectedPosition);
            BattleTools.trackEvent("Click", "Initiative", "Show");
            break;
        case 3:
                    ((BattleMainActivity)fragment.getActivity()).showEditInitDialog(fragment.selectedPosition);
            BattleTools.trackEvent("Click", "Initiative", "Edit");
            break;
        case 4:
            // The participant is removed by RemoveAnimationListener when the slide-out ends, not
            // here.
            Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_out_right);
            animation.setAnimationListener(new RemoveAnimationListener(this));
            View view = fragment.getViewForPosition(fragment.selectedPosition);
            if (view != null) {
                view.startAnimation(animation);
            }

            BattleTools.trackEvent("Click", "Initiative", "Remove");
        }
    }
}
