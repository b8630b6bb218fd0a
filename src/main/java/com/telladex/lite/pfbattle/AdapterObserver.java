/*
 * Keeps the initiative list in step with the battle: each change or invalidation copies the
 * battle's current turn into the fragment's current position, refreshes the adapter the matching
 * way, then updates the title.
 */
package com.telladex.lite.pfbattle;

import android.database.DataSetObserver;

final class AdapterObserver extends DataSetObserver {

	final BattleInitFragment fragment;

	AdapterObserver(BattleInitFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		this.fragment.currentPosition = this.fragment.battle.getTurn();
		this.fragment.adapter.notifyDataSetChanged();
		this.fragment.updateTitle();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
		this.fragment.currentPosition = this.fragment.battle.getTurn();
		this.fragment.adapter.notifyDataSetInvalidated();
		this.fragment.updateTitle();
	}
}
