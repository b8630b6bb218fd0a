/*
 * Runs on the drag listener's Timer thread, so each tick posts a SmoothScrollRunnable to the list,
 * which does the fixed-amount scroll on the UI thread.
 */
package com.telladex.lite.pfbattle;

import java.util.TimerTask;

final class ScrollTimerTask extends TimerTask {

	final DragListener parent;
	private final int amount;

	ScrollTimerTask(DragListener dragListener, int amount)  {
		this.parent = dragListener;
		this.amount = amount;
	}

	@Override
	public final void run() {
		this.parent.fragment.list.post(new SmoothScrollRunnable(this,
				this.amount));
	}
}
