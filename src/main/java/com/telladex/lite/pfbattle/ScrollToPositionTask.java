package com.telladex.lite.pfbattle;

/**
 * Posted to the add-monsters list so that it moves to the position after its new data is laid out.
 */
final class ScrollToPositionTask implements Runnable {

	final AddMonstersFragment fragment;

	private final int position;

	ScrollToPositionTask(AddMonstersFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public final void run() {
		// listView is read when the task runs, so the selection applies to the list as it is then.
		this.fragment.listView.setSelection(this.position);
	}
}
