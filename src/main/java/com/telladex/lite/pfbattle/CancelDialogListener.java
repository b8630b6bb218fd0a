/*
 * Negative button of the export error dialog; it only dismisses the dialog and never reads its
 * owner.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final ExportBattleListener owner;

	CancelDialogListener(final ExportBattleListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Cancel
		dialog.dismiss();
	}
}
