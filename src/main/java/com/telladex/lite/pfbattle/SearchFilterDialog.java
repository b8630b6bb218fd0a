/*
 * Edits a monster search filter made of an environment text, a challenge-rating range chosen with
 * two spinners, and an alignment multi-choice list. The filter lives in the "search_settings"
 * preferences. KEY_CR holds "from;to", and KEY_ALIGN holds only the unchecked alignments, each
 * followed by ";". prefs is assigned in onCreateDialog, which DialogFragment runs before
 * onCreateView, so the view can restore the saved filter. OK and Clear call saveFilter, which
 * writes the keys and has the activity refresh its monster list.
 */
package com.telladex.lite.pfbattle;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.telladex.bestiary.Alignment;

public final class SearchFilterDialog extends
		DialogFragment {
	static SearchFilterDialog newInstance() {
		return new SearchFilterDialog();
	}


	private View.OnClickListener okListener = new SearchFilterOkListener(
			this);
	private View.OnClickListener cancelListener = new SearchFilterCancelListener(
			this);
	private View.OnClickListener clearListener = new SearchFilterClearListener(
			this);

	private android.widget.AdapterView.OnItemSelectedListener crFromListener = new CrFromSelectedListener(
			this);

	private android.widget.AdapterView.OnItemSelectedListener crToListener = new CrToSelectedListener(
			this);

	/**
	 * Package-visible so the CR listeners can keep from not greater than to.
	 */
	Spinner crFromSpinner;
	Spinner crToSpinner;

	ListView alignmentList;

	ArrayAdapter<String> alignmentAdapter;

	EditText environmentEdit;

	SharedPreferences prefs;

	// Stores the current filter in the preferences and notifies the activity
	void saveFilter() {
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString("KEY_ENVIRONMENT", environmentEdit
				.getText().toString());

		// Example: from "2" and to "10" are stored as "2;10".
		String crValues = (String) crFromSpinner.getSelectedItem();
		crValues += ";";
		crValues += (String) crToSpinner.getSelectedItem();

		prefsEditor.putString("KEY_CR", crValues);

		String alignString = "";

		SparseBooleanArray selection = alignmentList
				.getCheckedItemPositions();
		int count = alignmentAdapter.getCount();
		for (int x = 0; x < count; x++) {
			// Only unchecked positions are written, so unchecking two items stores their two
			// labels, each followed by ";", and checking all stores "".
			if (!selection.get(x)) {
				alignString += alignmentAdapter.getItem(x);
				alignString += ";";
			}
		}

		prefsEditor.putString("KEY_ALIGN", alignString);

		// apply() writes to disk in the background; the in-memory values are already updated when
		// the list is refreshed next.
		prefsEditor.apply();

		((BattleMainActivity) getActivity()).refreshMonsterList();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.dialog_search_filter, container, false);

		alignmentList = (ListView) v.findViewById(R.id.filterAlignment);
		environmentEdit = (EditText) v.findViewById(R.id.filterEnvironment);
		crFromSpinner = (Spinner) v.findViewById(R.id.filterCRFrom);
		crFromSpinner.setOnItemSelectedListener(crFromListener);
		crToSpinner = (Spinner) v.findViewById(R.id.filterCRTo);
		crToSpinner.setOnItemSelectedListener(crToListener);
		v.findViewById(R.id.dialog_filter_ok).setOnClickListener(
				okListener);
		v.findViewById(R.id.dialog_filter_cancel).setOnClickListener(
				cancelListener);
		v.findViewById(R.id.dialog_filter_clear).setOnClickListener(
				clearListener);

		// Sized for 11 Alignment values, which the loop fills in enum order.
		String alignments[] = new String[11];
		int i = 0;
		for (Alignment a : Alignment.values()) {
			alignments[i++] = a.toString();
		}

		alignmentAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_multiple_choice,
				android.R.id.text1, alignments);

		alignmentList.setAdapter(alignmentAdapter);

		// Item text equals its index ("0" to "26"), so a stored CR value parses straight back to a
		// spinner position.
		String crStrings[] = new String[27];
		String crToStrings[] = new String[27];

		for (i = 0; i < 27; i++) {
			crStrings[i] = "" + i;
			crToStrings[i] = "" + i;
		}

		ArrayAdapter<String> crFromAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, crStrings);

		ArrayAdapter<String> crToAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, crToStrings);

		crFromSpinner.setAdapter(crFromAdapter);
		crToSpinner.setAdapter(crToAdapter);

		// Everything starts checked; the stored unchecked alignments are cleared further down.
		int count = alignmentList.getCount();
		for (i = 0; i < count; i++) {
			alignmentList.setItemChecked(i, true);
		}

		String environment = "";

		// saveFilter writes all three keys together, so KEY_CR marks that a filter was saved.
		if (prefs.contains("KEY_CR")) {
			environment = prefs.getString("KEY_ENVIRONMENT", "");
			String crSet = prefs.getString("KEY_CR", "");
			String alignmentSet = prefs.getString("KEY_ALIGN", "");

			String cr[] = crSet.split(";");
			// split drops the trailing empty piece, so "A;B;" gives two names.
			String align[] = alignmentSet.split(";");

			environmentEdit.setText(environment);

			crFromSpinner.setSelection(Integer.valueOf(cr[0]));
			crToSpinner.setSelection(Integer.valueOf(cr[1]));

			for (String a : align) {
				int position = alignmentAdapter.getPosition(a);
				alignmentList.setItemChecked(position, false);
			}
		} else {
			// Without a saved filter, the range spans every rating from 0 to 26.
			crFromSpinner.setSelection(0);
			crToSpinner.setSelection(26);
		}

		BattleTools.trackScreen("/Dialog/Filter");

		return v;
	}


	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = new Dialog(getActivity(),
				R.style.DialogLightThemeSelector);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		prefs = getActivity().getSharedPreferences("search_settings",
				Context.MODE_PRIVATE);

		// Back and outside touches cannot close the dialog; only OK, Cancel or Clear do.
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);

		return dlg;
	}
}
