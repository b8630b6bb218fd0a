package com.telladex.lite.pfbattle;

import android.view.View;

final class EditInitSetListener implements View.OnClickListener {
	
	final EditInitDialog owner;
	EditInitSetListener(EditInitDialog frag) {
		owner = frag;
	}
	/**
	 * An empty or non-numeric field throws NumberFormatException here as well.
	 */
	public final void onClick(View v) {
		int init = Integer.valueOf(owner.editText.getText().toString());
		((BattleMainActivity) owner.getActivity()).setBattleValue(owner.targetIndex, init);
		owner.dismiss();
	}
}
