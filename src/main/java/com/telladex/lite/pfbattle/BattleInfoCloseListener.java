/*
 * Click handler that dismisses the battle info dialog it was built with; the dialog attaches it to
 * its OK button.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class BattleInfoCloseListener implements android.view.View.OnClickListener {

	final BattleInfoDialog fragment;

	BattleInfoCloseListener(BattleInfoDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.dismiss();
	}
}
