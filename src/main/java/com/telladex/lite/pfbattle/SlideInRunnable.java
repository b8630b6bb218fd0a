/*
 * Starts the given animation resource on the on-screen row for an adapter position, or logs a
 * warning when that row is not currently displayed.
 */
package com.telladex.lite.pfbattle;

import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class SlideInRunnable implements Runnable {

	final BattleInitFragment fragment;

	private final int position;
	private final int animResId;

	SlideInRunnable(BattleInitFragment fragment, int position,
			int animResId) {
		this.fragment = fragment;
		this.position = position;
		this.animResId = animResId;
	}

	@Override
	public final void run() {
		int firstVisiblePosition = this.fragment.list.getFirstVisiblePosition();
		// Child views cover only the visible rows, so the adapter position becomes a child index:
		// with the first visible row at 4, position 6 is child 2. A negative index, or one at or
		// past the child count, means the row is off screen.
		int adjustedPos = this.position - firstVisiblePosition;
		if (adjustedPos < 0 || adjustedPos >= this.fragment.list.getChildCount()) {
			Log.w("PF_BATTLE_INIT_FRAGMENT",
					"Unable to get view for desired position, because it's not being displayed on screen.");
		} else {
			Animation anim = AnimationUtils.loadAnimation(
					this.fragment.getActivity(), this.animResId);
			this.fragment.list.getChildAt(adjustedPos).startAnimation(
					anim);
		}
	}
}
