/*
 * Deletes every listed battle through the activity by its NAME, then empties the shared list and
 * redraws it.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

final class DeleteAllBattlesListener implements View.OnClickListener {
	final ManageBattlesFragment owner;

	DeleteAllBattlesListener(final ManageBattlesFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		for (HashMap map : (ArrayList<HashMap>) owner.battles) {
			// The result of deleteBattle is ignored here, so the list is cleared either way.
			owner.activity.deleteBattle((String)map.get("NAME"));
		}
		// Now update display
		owner.battles.clear();
		owner.listAdapter.notifyDataSetChanged();
	}
}
