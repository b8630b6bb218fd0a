/*
 * Keeps the challenge-rating range ordered from the "to" side: when the to spinner drops below the
 * from spinner, it is raised to match.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.AdapterView;

final class CrToSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
	final SearchFilterDialog owner;

	CrToSelectedListener(SearchFilterDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Example: from at position 10, user picks to 3, so to is set to 10. Since the positions
		// then match, a repeated call does nothing.
		int toPosition = owner.crToSpinner.getSelectedItemPosition();
		int fromPosition = owner.crFromSpinner.getSelectedItemPosition();

		if (toPosition < fromPosition) {
			owner.crToSpinner.setSelection(fromPosition);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		//Nothing
	}
}
