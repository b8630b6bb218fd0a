package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

/**
 * Rename button of the export error dialog; it reruns the export for editedName with the second
 * flag true and shows the returned message.
 */
final class RenameBattleListener implements DialogInterface.OnClickListener {
	final ExportBattleListener owner;

	RenameBattleListener(final ExportBattleListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Rename export
		String[] results = BattleTools.exportBattle(owner.owner.activity, owner.owner.editedName, false, true);
		owner.owner.activity.showToast(results[1], false);
	}
}
