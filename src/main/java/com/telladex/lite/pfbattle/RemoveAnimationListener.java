package com.telladex.lite.pfbattle;

import android.view.animation.Animation;

final class RemoveAnimationListener
        implements Animation.AnimationListener {

    final InitQuickActionListener actionListener;
    final int position;

    RemoveAnimationListener(InitQuickActionListener owner) {
        actionListener = owner;
        position = owner.fragment.selectedPosition;
    }

    /**
     * Removes the row chosen when the animation was set up, even if another row was tapped
     * meanwhile.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        actionListener.fragment.battle.remove(position);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
