/*
 * Keeps the challenge-rating range ordered from the "from" side: when the from spinner moves past
 * the to spinner, it is pulled back.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.AdapterView;

final class CrFromSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

	final SearchFilterDialog owner;

	CrFromSelectedListener(SearchFilterDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Example: to at position 5, user picks from 8, so from is reset to 5. A repeated call
		// then finds the positions equal and changes nothing.
		int toPosition = owner.crToSpinner.getSelectedItemPosition();

		if (owner.crFromSpinner.getSelectedItemPosition() > toPosition) {
			owner.crFromSpinner.setSelection(toPosition);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		//Nothing
	}
}
