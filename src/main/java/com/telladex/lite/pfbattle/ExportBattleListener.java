/*
 * Export button of a battle row. It first commits any rename typed into the row's name field, with
 * the same length and duplicate checks as the rename-on-enter path. Then it exports the battle
 * under the edited name. If the export fails, an error dialog is shown; its Rename and Overwrite
 * buttons rerun the export through this listener's fragment.
 */
package com.telladex.lite.pfbattle;

import android.app.AlertDialog;
import android.view.View;

import java.util.HashMap;

final class ExportBattleListener implements View.OnClickListener {
	final ManageBattlesFragment owner;

	ExportBattleListener(final ManageBattlesFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		View row = (View) v.getParent().getParent();
		BattleRowHolder holder = (BattleRowHolder) row.getTag();
		int position = holder.position;
		// Kept on the fragment because the Rename and Overwrite dialog listeners read it after
		// this method returns.
		owner.editedName = holder.nameField.getText().toString(); 
		boolean verified = true;
		// See if we renamed
		String oldName = (String)((HashMap)owner.battles.get(position)).get("NAME");
		String newName = owner.editedName;
		// Only a changed name goes through validation; an unchanged name is exported straight
		// away.
		if (oldName.compareTo(newName)!=0) {
			// Verify that name is fully correct
			if (newName.length()<2) {
				verified = false;
				owner.activity.showMessageRes(R.string.dialog_battle_new_error_too_short, false);
			} else {
				boolean match = false;
				// Compares against every battle name the activity knows and stops at the first
				// exact match.
				for (int j = 0; j < owner.activity.battleNameAdapter.getCount() && !match; j++) {
					if (newName.contentEquals((CharSequence) owner.activity.battleNameAdapter.getItem(j))) {
						match = true;						
					}
				}
				// Name match, abort
				if (match) {
					verified = false;
					owner.activity.showMessageRes(R.string.dialog_battle_new_error_already_exist, false);
				} else {
					// See if battle is loaded
					if (oldName.compareTo(owner.activity.battle.getBattleName())==0) {
						owner.activity.battle.setBattleName(newName);
						if (owner.activity.battle.save()) {
							owner.prefsEditor.remove(oldName);
							owner.prefsEditor.apply();
							owner.activity.refreshBattleList();
							// Select newly created battle
							if (BattleTools.isHoneycombOrLater()) {
								owner.activity.getActionBar().setSelectedNavigationItem(owner.activity.battleNameAdapter.getPosition(newName));
							} else {
								owner.activity.setTitle(newName);
							}
						} else {
							verified = false;
							owner.activity.showMessageRes(R.string.error_unexpected, false);
							// Rename back to old name
							owner.activity.battle.setBattleName(oldName);
						}
					} else {
						// Save it
						String oldValue = owner.prefs.getString(oldName, ""); 
						// Add the new battle
						owner.prefsEditor.putString(newName, oldValue);
						// Delete old pref
						owner.prefsEditor.remove(oldName);
						// For a battle that is not loaded, the stored value is copied under the
						// new key and the old key is removed in the same editor batch.
						owner.prefsEditor.apply();
						owner.activity.refreshBattleList();
					}
				}
				// Now refresh view
				if (verified) {
					((HashMap)owner.battles.get(position)).put("NAME", newName);
					// Notify update
					owner.activity.showToast(owner.activity.getString(R.string.manage_battles_renamed, oldName, newName), true);
				}
				// Now update display
				owner.listAdapter.notifyDataSetChanged();
			}
		}
		if (verified) {
			// As read here, results[0] holds the success flag as text, results[1] holds the
			// message, and results[2] decides whether Rename and Overwrite are offered.
			String[] results = BattleTools.exportBattle(owner.activity, owner.editedName, false, false);
			if (Boolean.valueOf(results[0])) {
				owner.activity.showToast(results[1], false);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
				builder.setTitle(owner.activity.getString(R.string.dialog_error)+" - "+owner.editedName);
				builder.setMessage(results[1]);
				builder.setNegativeButton(R.string.dialog_cancel, new CancelDialogListener(this));
				if (Boolean.valueOf(results[2])) {
					builder.setPositiveButton("Rename", new RenameBattleListener(this));
					builder.setNeutralButton("Overwrite", new OverwriteBattleListener(this));
				}
				builder.create().show();
			}
		}
        // Update tracking
        BattleTools.trackEvent("Click", "ManageBattles", "Export");
	}
}
