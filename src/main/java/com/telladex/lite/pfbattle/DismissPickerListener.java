/*
 * Cancel button of the value picker; it closes the dialog without writing any value.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class DismissPickerListener implements View.OnClickListener {
	final ValuePickerFragment owner;

	DismissPickerListener(final ValuePickerFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.dismiss();
	}
}
