/*
 * Click handler for one menu item. It reports the item's position to the menu's listener, if one
 * is set. It then closes the menu unless that action is marked selected, first setting dismissed
 * so the close counts as item-driven.
 */
package com.telladex.lite.pfbattle.popup;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {

	private final int position;
	private final int actionId;
	final QuickActionMenu popup;

	ItemClickListener(QuickActionMenu popup, int position, int actionId) {
		this.popup = popup;
		this.position = position;
		this.actionId = actionId;
	}

	@Override
	public final void onClick(View view) {
		if (this.popup.listener != null) {
			this.popup.listener.onActionSelected(this.position);
		}

		if (!this.popup.getAction(this.position).selected) {
			this.popup.dismissed = true;
			this.popup.dismiss();
		}
	}

}
