package com.telladex.lite.pfbattle;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Commits a rename when the keyboard's Done action is pressed. The row index comes from the tag
 * that ManageBattlesAdapter sets.
 */
final class RenameOnEnterListener implements TextView.OnEditorActionListener {
	final ManageBattlesFragment owner;

	RenameOnEnterListener(final ManageBattlesFragment owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId==EditorInfo.IME_ACTION_DONE) {
			int position = (Integer) v.getTag();
			boolean verified = true;
			// See if we renamed
			String oldName = (String)((HashMap)owner.battles.get(position)).get("NAME");
			String newName = v.getText().toString();
			// An unchanged name does nothing. Otherwise the name needs at least 2 characters and
			// must not match any existing battle name.
			if (oldName.compareTo(newName)!=0) {
				// Verify that name is fully correct
				if (newName.length()<2) {
					verified = false;
					owner.activity.showMessageRes(R.string.dialog_battle_new_error_too_short, false);
				} else {
					boolean match = false;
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
			// Always returns false, so the default Done handling, such as hiding the keyboard,
			// still runs.
			handled = false;
		}
		return handled;
	}

}
