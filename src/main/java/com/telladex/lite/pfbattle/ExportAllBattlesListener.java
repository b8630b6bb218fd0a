package com.telladex.lite.pfbattle;

import android.app.AlertDialog;
import android.view.View;

import java.util.HashMap;

/**
 * Export All: exports every listed battle under its stored name. Each result shows as the
 * per-row export shows it: a toast on success, else an error dialog offering Rename or Overwrite
 * when the name clashes with an archived battle.
 */
final class ExportAllBattlesListener implements View.OnClickListener {
	final ManageBattlesFragment owner;

	ExportAllBattlesListener(final ManageBattlesFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		for (Object obj : owner.battles) {
			String name = (String) ((HashMap) obj).get("NAME");
			String[] results = BattleTools.exportBattle(owner.activity, name, false, false);
			if (Boolean.valueOf(results[0])) {
				owner.activity.showToast(results[1], false);
			} else {
				AlertDialog.Builder cancel = new AlertDialog.Builder(owner.activity);
				cancel.setTitle(owner.activity.getString(R.string.dialog_error)+" - "+name);
				cancel.setMessage(results[1]);
				cancel.setNegativeButton(R.string.dialog_cancel, new DismissListener(owner.activity));
				if (Boolean.valueOf(results[2])) {
					cancel.setPositiveButton("Rename", new ExportAllBattleRetryListener(owner.activity, name, false, true));
					cancel.setNeutralButton("Overwrite", new ExportAllBattleRetryListener(owner.activity, name, true, false));
				}
				cancel.create().show();
			}
		}
        // Update tracking
        BattleTools.trackEvent("Click", "ManageBattles", "ExportAll");
	}
}
