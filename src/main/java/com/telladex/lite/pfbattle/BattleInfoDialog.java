/*
 * Shows a battle's total experience and one treasure line per combatant. setBattle may arrive
 * before the view exists or while the dialog is stopped. populateTreasure therefore always stores
 * the battle but fills the views only while shown is true. onStart sets that flag and replays the
 * stored battle, and onStop clears it. Rows are plain string maps rendered through a
 * SimpleAdapter, and HtmlViewBinder turns each treasure string into styled text.
 */
package com.telladex.lite.pfbattle;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public final class BattleInfoDialog extends DialogFragment {

	private View.OnClickListener okClickListener = new BattleInfoCloseListener(
			this);

	private SimpleAdapter.ViewBinder viewBinder = new HtmlViewBinder(this);

	private ListView treasureList;
	private SimpleAdapter treasureAdapter;
	private TextView totalXpText;

	/**
	 * True only between onStart and onStop; populateTreasure does nothing while it is false.
	 */
	private boolean shown = false;

	/**
	 * Last battle passed in, kept so onStart can fill the views later.
	 */
	private Battle battle;


	static BattleInfoDialog newInstance() {
		return new BattleInfoDialog();
	}

	private void populateTreasure(Battle newBattle) {

		// Stored before the guard, so a battle set while the dialog is hidden is still shown on
		// the next onStart.
		battle = newBattle;

		if (!shown || isDetached() || battle == null) {
			return;
		}

		ArrayList<HashMap<String, String>> treasureRows = new ArrayList<HashMap<String, String>>();
		Vector<BattleParticipant> combatants = battle.getCombatants();
		int totalXP = 0;

		for (BattleParticipant combatant : combatants) {
			// Combatants with cacheEnabled set add no XP and no treasure row.
			if (!combatant.cacheEnabled) {
				// Ratings written as "N/1" lose that suffix, so "3/1" becomes "3" before the check
				// below.
				String crString = combatant.getSheet().challengeRating.replace("/1", "");

				// Throws NumberFormatException on a malformed CR; the fractional ratings are not
				// parsed
				if (!crString.contentEquals("1/2")
						&& !crString.contentEquals("1/3")
						&& !crString.contentEquals("1/4")
						&& !crString.contentEquals("1/6")
						&& !crString.contentEquals("1/8")) {
					Double.valueOf(crString);
				}

				// XP comes straight from the sheet; the rating parsed above does not feed into the
				// total.
				totalXP += combatant.getSheet().experiencePoints;

				HashMap<String, String> curTreasure = new HashMap<String, String>();
				// Each row has the single key KEY_TREASURE, formatted as "<title> - [<treasure>]",
				// which the adapter maps to left_text.
				curTreasure.put("KEY_TREASURE",
						String.format("%s - [%s]", combatant.getTitle(),
								combatant.getSheet().treasure));

				treasureRows.add(curTreasure);
			}
		}

		// %,d groups digits by the default locale, so 12400 shows as "12,400" in an English
		// locale.
		totalXpText.setText(String.format("%s: %,d",
				getString(R.string.dialog_battle_info_total_XP), totalXP));

		// A new adapter is built on every call, so each onStart lists the current contents of the
		// stored battle.
		treasureAdapter = new SimpleAdapter(getActivity(), treasureRows,
				R.layout.list_item_child_1, new String[] { "KEY_TREASURE" },
				new int[] { R.id.left_text });

		treasureAdapter.setViewBinder(viewBinder);

		this.treasureList.setAdapter(treasureAdapter);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_battle_info, container, false);

		treasureList = (ListView) v.findViewById(R.id.battle_info_treasure);
		totalXpText = (TextView) v.findViewById(R.id.battle_info_CR);

		v.findViewById(R.id.battle_info_ok).setOnClickListener(
				okClickListener);

		BattleTools.trackScreen("/Dialog/Info");

		return v;
	}

	public final void setBattle(Battle battle) {
		populateTreasure(battle);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = new Dialog(getActivity(),
				R.style.DialogLightThemeSelector);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dlg;
	}

	@Override
	public final void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onStart() {
		super.onStart();
		shown = true;
		populateTreasure(battle);
	}

	@Override
	public final void onStop() {
		super.onStop();
		shown = false;
	}
}
