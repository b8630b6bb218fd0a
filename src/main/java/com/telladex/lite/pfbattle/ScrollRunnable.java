/*
 * Runnable that selects the given row and places it 30 pixels below the top of the fragment's
 * list.
 */
package com.telladex.lite.pfbattle;

final class ScrollRunnable implements Runnable {

	final BattleInitFragment fragment;

	private final int position;

	ScrollRunnable(BattleInitFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public final void run() {
		this.fragment.list.setSelectionFromTop(
				this.position, 30);
	}
}
