/*
 * OK button of the picker in locked mode. It stores the unsigned picker value as KEY_ROUND, marks
 * KEY_VALUE as "true" in extras, redraws the list and dismisses the dialog.
 */
package com.telladex.lite.pfbattle;

import android.os.Build;
import android.view.View;
import android.widget.NumberPicker;

import java.lang.reflect.Method;

final class SetRoundListener implements View.OnClickListener {
	final ValuePickerFragment owner;

	SetRoundListener(final ValuePickerFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		int value = 0;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			value = owner.picker.getValue();
		} else {
			try {
				Method m = NumberPicker.class.getMethod("getCurrent");
				value = (Integer) m.invoke(owner.picker);
			}  catch (Throwable e) {
			}
		}
		if (owner.valueText!=null) {
			owner.valueText.setText(String.valueOf(value));
		}
		if (owner.extras!=null) {
			owner.extras.put("KEY_ROUND", String.valueOf(value));
			owner.extras.put("KEY_VALUE", "true");
			// Reached only when extras is set, so that case also needs listAdapter to be non-null.
			owner.listAdapter.notifyDataSetChanged();
		}
		owner.dismiss();
	}
}
