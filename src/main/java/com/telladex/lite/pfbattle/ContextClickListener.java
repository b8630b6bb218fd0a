/*
 * Click handler that passes the about dialog's current activity to BattleTools.openStorePage.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class ContextClickListener implements View.OnClickListener {
	final AboutDialogFragment fragment;

	ContextClickListener(AboutDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		BattleTools.openStorePage(fragment.getActivity());
	}
}
