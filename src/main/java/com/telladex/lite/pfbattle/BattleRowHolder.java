/*
 * Caches one battle row's name field and buttons, plus the list position last bound to it, for the
 * row's listeners.
 */
package com.telladex.lite.pfbattle;

import android.widget.EditText;
import android.widget.ImageButton;

public final class BattleRowHolder {
    public EditText nameField;
    public ImageButton deleteButton, exportButton;
    public int position;
    final ManageBattlesAdapter adapter;

	public BattleRowHolder(final ManageBattlesAdapter adapter) {
		this.adapter = adapter;
	}
}
