package com.telladex.lite.pfbattle;

import android.view.View;

/**
 * Creating a battle is delegated to the activity's new battle dialog.
 */
final class NewBattleListener implements View.OnClickListener {
	final ManageBattlesFragment owner;

	NewBattleListener(final ManageBattlesFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.activity.showNewBattleDialog();
      // Update tracking
      BattleTools.trackEvent("Click", "ManageBattles", "New");
	}

}
