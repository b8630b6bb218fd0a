/*
 * Dialog for typing an initiative value for the combatant at targetIndex. Both the Set button and
 * the field's editor action parse the text as an integer and pass it to
 * BattleMainActivity.setInitiative before dismissing. Cancel only dismisses. setTargetIndex must
 * be called before the user commits, since the listeners read targetIndex at click time.
 */
package com.telladex.lite.pfbattle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

public final class EditInitDialog extends DialogFragment {

	/**
	 * Combatant index handed to setInitiative; defaults to 0 if setTargetIndex was never called.
	 */
	int targetIndex;

	EditText editText;

	static EditInitDialog newInstance() {
		return new EditInitDialog();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, android.os.Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_edit_init, container, false);

		editText = (EditText) v.findViewById(R.id.textEditInit);
		// A keyboard action such as Done commits the value the same way the Set button does.
		editText.setOnEditorActionListener(new EditInitActionListener(this));

		v.findViewById(R.id.dialog_editinit_cancel).setOnClickListener(
				new EditInitCancelListener(this));

		v.findViewById(R.id.dialog_editinit_set).setOnClickListener(
				new EditInitSetListener(this));

		BattleTools.trackScreen("/Dialog/EditInit");

		return v;
	}

	@Override
	public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
		Dialog dlg = new Dialog(getActivity(),
				R.style.DialogLightThemeSelector);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dlg;
	}

	public final void setTargetIndex(int targetIndex) {
		this.targetIndex = targetIndex;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Clearing before super.onDismiss means a later showing of this same instance starts with
		// an empty field.
		editText.setText("");
		super.onDismiss(dialog);
	}
}
