/*
 * Cancel button: dismisses the filter dialog without calling saveFilter, so the stored preferences
 * stay as they were.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class SearchFilterCancelListener implements android.view.View.OnClickListener {
	
	final SearchFilterDialog owner;

	SearchFilterCancelListener(SearchFilterDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.dismiss();
	}
}
