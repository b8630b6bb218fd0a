/*
 * Runs the battle-wide popup menu's actions on the fragment's battle: 0 rerolls all initiative and
 * scrolls, 1 clears every participant, and 2 opens the battle info dialog. Each action also logs a
 * click event, and other ids do nothing.
 */
package com.telladex.lite.pfbattle;

import com.telladex.lite.pfbattle.popup.QuickActionItemListener;

final class BattleQuickActionListener implements QuickActionItemListener {
    final BattleInitFragment fragment;

    BattleQuickActionListener(BattleInitFragment owner) {
        fragment = owner;
    }

    @Override
    public final void onActionSelected(int actionId) {
        switch (actionId) {
        default:
            break;
        case 0:
            fragment.battle.restart();
            // Scrolls to the stored currentPosition, which the battle's observer set to the turn
            // restart() reset to 0.
            fragment.scrollTo(fragment.currentPosition);
            BattleTools.trackEvent("Click", "Initiative", "Roll All");
            break;
        case 1:
            fragment.battle.clear();
            BattleTools.trackEvent("Click", "Initiative", "Clear All");
            break;
        case 2:
            ((BattleMainActivity) fragment.getActivity()).showBattleInfoDialog();
            BattleTools.trackEvent("Click", "Initiative", "Battle Info");
        }
    }
}
