/*
 * OK button: stores the current filter through saveFilter, which also refreshes the activity's
 * monster list, then dismisses.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class SearchFilterOkListener implements android.view.View.OnClickListener {
	final SearchFilterDialog owner;

	SearchFilterOkListener(SearchFilterDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.saveFilter();

		owner.dismiss();
	}
}
