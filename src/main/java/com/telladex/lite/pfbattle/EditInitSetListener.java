/*
 * Set button: parses the field as an integer, passes it with the target index to the activity's
 * setInitiative, and then dismisses.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class EditInitSetListener implements View.OnClickListener {
	
	final EditInitDialog owner;
	EditInitSetListener(EditInitDialog frag) {
		owner = frag;
	}
	/**
	 * An empty or non-numeric field sets nothing here as well.
	 */
	public final void onClick(View v) {
		int init;
		try {
			init = Integer.valueOf(owner.editText.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		((BattleMainActivity) owner.getActivity()).setInitiative(owner.targetIndex, init);
		owner.dismiss();
	}
}
