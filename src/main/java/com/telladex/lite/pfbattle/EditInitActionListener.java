package com.telladex.lite.pfbattle;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditInitActionListener implements android.widget.TextView.OnEditorActionListener {

	final EditInitDialog owner;

	EditInitActionListener(EditInitDialog frag) {
		owner = frag;
	}

	/**
	 * Any editor action commits the value; an empty or non-numeric field sets nothing and keeps
	 * the dialog open.
	 */
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		int init;
		try {
			init = Integer.valueOf(owner.editText.getText().toString());
		} catch (NumberFormatException e) {
			return true;
		}
		((BattleMainActivity) owner.getActivity()).setInitiative(owner.targetIndex, init);
		owner.dismiss();
		return true;
	}
}
