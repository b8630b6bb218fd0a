/*
 * Clear button: resets the filter to its widest form, saves it, and dismisses the dialog.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class SearchFilterClearListener implements View.OnClickListener {

	final SearchFilterDialog owner;

	SearchFilterClearListener(SearchFilterDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		int i = 0;

		owner.environmentEdit.setText("");

		owner.crFromSpinner.setSelection(0);
		// 26 is the last index of the 27-entry CR spinner, giving the range 0 to 26.
		owner.crToSpinner.setSelection(26);

		int count = owner.alignmentList.getCount();

		for (i = 0; i < count; i++) {
			owner.alignmentList.setItemChecked(i, true);
		}

		// With every alignment checked, saveFilter stores an empty KEY_ALIGN string.
		owner.saveFilter();

		owner.dismiss();

	}
}
