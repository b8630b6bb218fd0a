/*
 * Cancel button of the template chooser dialog: it only dismisses the dialog and does not use the
 * fragment it holds.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

/**
 * Closes the template chooser without adding the monster.
 */
final class TemplateCancelListener implements DialogInterface.OnClickListener {
	final AddMonstersFragment owner;

	TemplateCancelListener(final AddMonstersFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
