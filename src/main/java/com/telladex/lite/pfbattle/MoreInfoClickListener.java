/*
 * Opens the store page through BattleTools when the about dialog's more-info button is clicked,
 * using the fragment's activity.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class MoreInfoClickListener implements View.OnClickListener {
	final AboutDialogFragment fragment;
	
	MoreInfoClickListener(AboutDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		BattleTools.openStorePage(this.fragment.getActivity());	
	}
}
