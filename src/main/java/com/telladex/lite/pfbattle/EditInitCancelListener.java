/*
 * Dismisses the initiative dialog without reading the field; the dialog's onDismiss then clears
 * the text.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class EditInitCancelListener implements View.OnClickListener {

	final EditInitDialog owner;

	EditInitCancelListener(EditInitDialog frag) {
		owner = frag;
	}

	public final void onClick(View v) {
		owner.dismiss();
	}
}
