package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the lower CR bound from going above the upper bound.
 */
final class CrFromSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

	final SearchFilterDialog owner;

	CrFromSelectedListener(SearchFilterDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		int pos2 = owner.crToSpinner.getSelectedItemPosition();

		// If the new "from" value is past "to", it is pulled back to match "to".
		if (owner.crFromSpinner.getSelectedItemPosition() > pos2) {
			owner.crFromSpinner.setSelection(pos2);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		//Nothing
	}
}
