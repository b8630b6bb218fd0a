package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.HashMap;

/**
 * Export All: exports every listed battle under its stored name, over any archive of that name,
 * and shows each outcome as a toast.
 */
final class ExportAllBattlesListener implements View.OnClickListener {
	final ManageBattlesFragment owner;

	ExportAllBattlesListener(final ManageBattlesFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		for (Object obj : owner.battles) {
			// Each map must hold its name under "NAME". The result array carries success as
			// "true"/"false" text at [0] and the message at [1].
			String[] results = BattleTools.exportBattle(owner.activity, (String) ((HashMap) obj).get("NAME"), true, false);
			owner.activity.showToast(results[1], Boolean.valueOf(results[0]));
		}
        // Update tracking
        BattleTools.trackEvent("Click", "ManageBattles", "ExportAll");
	}
}
