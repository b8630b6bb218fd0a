/*
 * Dialog with a number picker from 0 to 99. It either applies a signed bonus or malus to an
 * action, or sets a plain round number. The caller creates it with newInstance and sets the public
 * fields such as lockedMode, extras, minValue, detailsFragment and valueText before the view is
 * built, because onCreateView reads them. The click listeners are fields that write results back
 * through this fragment.
 */
package com.telladex.lite.pfbattle;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.HashMap;

public final class ValuePickerFragment extends android.support.v4.app.DialogFragment {

	NumberPicker picker;
	Button bonusButton, malusButton, cancelButton;
	public TextView valueText;
	public HashMap extras;
	public SimpleAdapter listAdapter;
	/**
	 * The value -1 means no lower bound; any other value becomes the picker's minimum in locked
	 * mode.
	 */
	public int minValue = -1;
	public MonsterDetailsFragment detailsFragment;
	/**
	 * When true, the dialog shows OK and cancel for a round number; when false, it shows bonus,
	 * malus and cancel for an action.
	 */
	public boolean lockedMode = false;
	
	View.OnClickListener bonusClick = new ApplyValueListener(this);

	View.OnClickListener okClick = new SetRoundListener(this);

	View.OnClickListener malusClick = new ApplyNegatedValueListener(this);

	View.OnClickListener cancelClick = new DismissPickerListener(this);

	static ValuePickerFragment newInstance(int initialValue) {
		ValuePickerFragment f = new ValuePickerFragment();
		Bundle args = new Bundle();
		args.putInt("value", initialValue);
		f.setArguments(args);
		return f;
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_picker, container, false);
        // Only the magnitude is shown because the sign is chosen by the bonus or malus button; for
        // example, an initial -4 appears as 4.
        int initialValue = getArguments().getInt("value");
		
		picker = (NumberPicker) v.findViewById(R.id.picker_value);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			picker.setMaxValue(99);
			picker.setValue(Math.abs(initialValue));
		} else {
			try  {
				// Older pickers only expose setRange/setCurrent
				Method m = NumberPicker.class.getMethod("setRange", int.class, int.class);
				m.invoke(picker, 0, 99);
				m = NumberPicker.class.getMethod("setCurrent", int.class);
				m.invoke(picker, Math.abs(initialValue));
			}  catch (Throwable e) {
			  Log.d("[PF BATTLE] Picker", "Invoke Exception");
			}
		}
		
		cancelButton = (Button) v.findViewById(R.id.picker_cancel);
		bonusButton = (Button) v.findViewById(R.id.picker_bonus);
		malusButton = (Button) v.findViewById(R.id.picker_malus);
		
		if (lockedMode) {
			cancelButton.setOnClickListener(cancelClick);
			bonusButton.setOnClickListener(okClick);
			malusButton.setVisibility(View.GONE);
			bonusButton.setText(R.string.dialog_ok);

			// For example, minValue 1 limits the picker to 1 through 99.
			if (minValue != -1) {
				// Limit the lower bound
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					picker.setMinValue(minValue);
				} else {
					try {
						Method m = NumberPicker.class.getMethod("setRange", int.class, int.class);
						m.invoke(picker, minValue, 99); 
					}  catch (Throwable e) {
					}
				}
			}
		} else {
			cancelButton.setOnClickListener(cancelClick);
			bonusButton.setOnClickListener(bonusClick);
			malusButton.setOnClickListener(malusClick);

			TextView title = (TextView) v.findViewById(R.id.picker_title);
			if (extras != null) {
				String shownText = (String) extras.get("KEY_ACTION");
				// Underscores in the action name are shown as spaces, so "Armor_Class" becomes
				// "Armor Class".
				shownText = shownText.replace("_", " ");
				title.setText(shownText);
			}
		}
        return v;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	     // A plain themed Dialog without a title bar hosts the inflated view.
	     Dialog dialog = new Dialog(getActivity(), R.style.DialogLightThemeSelector);
	     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
