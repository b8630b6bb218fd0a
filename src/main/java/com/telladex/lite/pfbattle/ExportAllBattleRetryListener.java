package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

/**
 * Rename or Overwrite button of an Export All error dialog: exports that one battle again with
 * the given flags.
 */
final class ExportAllBattleRetryListener implements DialogInterface.OnClickListener {
	final BattleMainActivity activity;
	final String name;
	final boolean overwrite;
	final boolean rename;

	ExportAllBattleRetryListener(final BattleMainActivity activity, final String name, final boolean overwrite, final boolean rename) {
		this.activity = activity;
		this.name = name;
		this.overwrite = overwrite;
		this.rename = rename;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String[] results = BattleTools.exportBattle(activity, name, overwrite, rename);
		activity.showToast(results[1], false);
	}
}
