/*
 * Binds the cursor-backed monster list: the add_monster_template view gets the fragment's shared
 * click listener, with its cursor row position as the tag.
 */
package com.telladex.lite.pfbattle;

import android.database.Cursor;
import android.view.View;

final class AddMonsterViewBinder implements android.support.v4.widget.SimpleCursorAdapter.ViewBinder {
	final AddMonstersFragment owner;

	AddMonsterViewBinder(AddMonstersFragment frag) {
		owner = frag;
	}

	@Override
	public final boolean setViewValue(View v, Cursor cursor, int columnIndex) {
		boolean result = false;

		if (v.getId() == R.id.add_monster_template) {
			v.setOnClickListener(owner.clickListener);
			v.setTag(cursor.getPosition());
			result = true;
		}

		// Returning false for other views lets the adapter bind their column text itself.
		return result;
	}
}
