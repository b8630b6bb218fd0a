package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the upper CR bound from going below the lower bound.
 */
final class CrToSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
	final SearchFilterDialog owner;

	CrToSelectedListener(SearchFilterDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		int pos2 = owner.crToSpinner.getSelectedItemPosition();
		int pos1 = owner.crFromSpinner.getSelectedItemPosition();

		// If the new "to" value is below "from", it is raised to match "from".
		if (pos2 < pos1) {
			owner.crToSpinner.setSelection(pos1);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		//Nothing
	}
}
