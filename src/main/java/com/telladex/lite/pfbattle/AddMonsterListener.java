package com.telladex.lite.pfbattle;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Adds the selected monster, using the dialog item index as an index into MonsterTemplate.values().
 * The item order must match that enum.
 */
final class AddMonsterListener implements DialogInterface.OnClickListener {
	final AddMonstersFragment owner;

	AddMonsterListener(final AddMonstersFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Add the selected monster with the chosen template
		owner.battle.add(owner.selectedMonsterId, owner.selectedMonsterName, MonsterTemplate.values()[which]);
		Toast.makeText(owner.getActivity(), owner.getString(R.string.info_mob_added), Toast.LENGTH_SHORT).show();
		// Update tracking
        BattleTools.trackEvent("Click", "Add Monster", owner.selectedMonsterId+MonsterTemplate.values()[which].toString());
	}
}
