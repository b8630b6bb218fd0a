package com.telladex.lite.pfbattle;

import android.view.animation.Animation;

final class RemoveAnimationListener
        implements Animation.AnimationListener {

    final InitQuickActionListener actionListener;

    RemoveAnimationListener(InitQuickActionListener owner) {
        actionListener = owner;
    }

    /**
     * Reads selectedPosition at the end of the animation, so a tap on another row meanwhile would
     * remove that row instead.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        actionListener.fragment.battle.remove(actionListener.fragment.selectedPosition);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
