/*
 * Scrolls the fragment's list, reached through the timer task and the drag listener, by the stored
 * pixel amount over 30 ms.
 */
package com.telladex.lite.pfbattle;

final class SmoothScrollRunnable implements Runnable {

	final ScrollTimerTask parent;
	private final int amount;

	SmoothScrollRunnable(ScrollTimerTask scrollTimerTask, int amount)
	{
		this.parent = scrollTimerTask;
		this.amount = amount;
	}

	@Override
	public final void run() {
		this.parent.parent.fragment.list.smoothScrollBy(
				this.amount, 30);
	}
}
