package com.telladex.lite.pfbattle;

import android.view.View;

/**
 * Import is delegated to the activity's import battles dialog.
 */
final class ImportBattleListener implements View.OnClickListener {
	final ManageBattlesFragment owner;

	ImportBattleListener(final ManageBattlesFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.activity.showImportBattlesDialog();
	}

}
