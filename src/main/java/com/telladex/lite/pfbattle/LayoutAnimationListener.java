/*
 * Once the observed animation ends, scrolls the fragment's list to its current turn position;
 * start and repeat events do nothing.
 */
package com.telladex.lite.pfbattle;

import android.view.animation.Animation;

final class LayoutAnimationListener implements Animation.AnimationListener {

	final BattleInitFragment fragment;

	LayoutAnimationListener(BattleInitFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.fragment.scrollTo(this.fragment.currentPosition);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
