/*
 * Dialog for choosing a hit-point amount and applying it as damage or healing to one combatant.
 * The text field and the seek bar mirror each other through hpValue. Typing updates the bar in
 * afterTextChanged, and dragging updates the text in HitPointsSeekListener. setBattle may come
 * before the views are ready, so hpReady is set in onActivityCreated, which then replays
 * applyBattle to zero the value and size the bar. battleCombatant must already be set when
 * onCreateView runs, because the title reads it.
 */
package com.telladex.lite.pfbattle;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public final class HitPointsDialog extends DialogFragment implements TextWatcher {
	static HitPointsDialog newInstance() {
		return new HitPointsDialog();
	}

	/**
	 * Amount shared by the text watcher, the seek listener and both action buttons.
	 */
	int hpValue = 0;

	private Button inflictButton;

	private Button healButton;

	SeekBar hpSeek;

	EditText hpEdit;

	private TextView titleText;

	BattleParticipant battleCombatant;

	Battle battle;

	/**
	 * False until onActivityCreated; applyBattle only stores its arguments until then.
	 */
	private boolean hpReady = false;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_hitpoints, container, false);

		// Title reads "<combatant title> - " followed by the monster_hp string.
		String monHP = String.format("%s - ", battleCombatant.getTitle());
		monHP += getString(R.string.monster_hp);

		hpSeek = (SeekBar) v.findViewById(R.id.seekHP);
		hpEdit = (EditText) v.findViewById(R.id.textHP);
		titleText = (TextView) v.findViewById(R.id.titleHP);
		titleText.setText(monHP);

		inflictButton = (Button) v.findViewById(R.id.dialog_inflict);
		healButton = (Button) v.findViewById(R.id.dialog_heal);

		hpEdit.addTextChangedListener(this);

		hpSeek.setOnSeekBarChangeListener(new HitPointsSeekListener(
				this));
		inflictButton.setOnClickListener(new InflictClickListener(this));
		healButton.setOnClickListener(new HealClickListener(this));

		return v;
	}

	private void applyBattle(Battle battle, BattleParticipant combatant) {

		battleCombatant = combatant;
		this.battle = battle;

		// Returns after storing, so a call made before the views exist is applied by
		// onActivityCreated.
		if (!hpReady || battleCombatant == null || battle == null) {
			return;
		}

		hpValue = 0;

		hpSeek.setProgress(0);
		// Range covers the combatant's maximum plus 10, e.g. 45 max HP gives a bar of 0 to 55.
		hpSeek.setMax(battleCombatant.getMaxHitPoints() + 10);

		BattleTools.trackScreen("/Dialog/HP");
	}

	public final void setBattle(Battle battle, BattleParticipant combatant) {
		applyBattle(battle, combatant);
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// An empty field counts as 0, which is also what the buttons' setText("") produces. For
		// example, "12" sets hpValue to 12; SeekBar clamps progress above its max.
		hpValue = s.toString().length() > 0 ? Integer.valueOf(s.toString())
				: 0;
		// Progress set from code is not fromUser, so the seek listener does not write back into
		// the field.
		hpSeek.setProgress(hpValue);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		//Nothing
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
		// Replays any battle stored by an earlier setBattle now that hpSeek exists.
		hpReady = true;
		applyBattle(battle, battleCombatant);
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		//Nothing
	}
}
