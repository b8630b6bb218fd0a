/*
 * Turns a row's delete button into a two-tap delete: the first tap marks only that row as pending,
 * and a second tap on the marked row deletes it.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

final class DeleteToggleListener implements View.OnClickListener {
	final ManageBattlesFragment owner;

	DeleteToggleListener(final ManageBattlesFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// The button sits two levels below the row view, whose tag holds the BattleRowHolder set
		// by ManageBattlesAdapter.
		View row = (View) v.getParent().getParent();
		BattleRowHolder holder = (BattleRowHolder) row.getTag();
		int position = holder.position;
		// DELETING is kept as the string "true" or "false"; a missing value reads as false.
		boolean delete = Boolean.valueOf((String)((HashMap)owner.battles.get(position)).get("DELETING"));
		if (!delete) {
			// Clear other pending deletions
			for (HashMap map : (ArrayList<HashMap>) owner.battles) {
				map.put("DELETING", String.valueOf(false));
			}
			if (!delete) {
				((HashMap)owner.battles.get(position)).put("DELETING", String.valueOf(true));
			}
		} else {
			// The row leaves the list only when the activity reports that the deletion succeeded.
			if (owner.activity.deleteBattle((String)((HashMap)owner.battles.get(position)).get("NAME"))) {
				owner.battles.remove(position);
			}
		}
		// And now update display
		owner.listAdapter.notifyDataSetChanged();
	}

}
