/*
 * Heal button: applies the dialog's hpValue as healing to the chosen combatant, shows a short
 * toast, then resets the value, field and bar and dismisses.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.Toast;

final class HealClickListener implements android.view.View.OnClickListener {

	final HitPointsDialog owner;

	HealClickListener(HitPointsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.battle.heal(owner.battleCombatant, owner.hpValue);

		Toast.makeText(owner.getActivity(),
				this.owner.getString(R.string.info_healed),
				Toast.LENGTH_SHORT).show();

		// Resetting all three before dismiss means the reused dialog opens at zero.
		owner.hpValue = 0;
		owner.hpEdit.setText("");
		owner.hpSeek.setProgress(0);
		owner.dismiss();
	}
}
