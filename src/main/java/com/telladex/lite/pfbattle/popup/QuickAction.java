/*
 * Data for one popup menu entry: a public title, an optional icon, an id, and a selected flag that
 * keeps the menu open when the entry is clicked.
 */
package com.telladex.lite.pfbattle.popup;

import android.graphics.drawable.Drawable;

public final class QuickAction {
	public String title;
	Drawable icon;
	int actionId;
	boolean selected;

	public QuickAction() {
		this(-1, null, null);
	}

	public QuickAction(final Drawable drawable) {
		this(-1, null, drawable);

		title = null;
		actionId = -1;

	}

	private QuickAction(final int actionId, String title, final Drawable icon) {
		this.icon = icon;
		this.actionId = -1;

	}
}
