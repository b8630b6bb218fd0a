/*
 * Overwrite button of the export error dialog; it reruns the export for editedName with the first
 * flag true and shows the returned message.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class OverwriteBattleListener implements DialogInterface.OnClickListener {
	final ExportBattleListener owner;

	OverwriteBattleListener(final ExportBattleListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Force export
		String[] results = BattleTools.exportBattle(owner.owner.activity, owner.owner.editedName, true, false);
		owner.owner.activity.showToast(results[1], false);
	}
}
