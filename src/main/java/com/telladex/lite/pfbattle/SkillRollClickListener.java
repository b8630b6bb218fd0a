/*
 * Handles a skill row's roll button: reads the row index from the button's tag and passes the row
 * title and bonus (index 3) to BattleTools.buildRollText, showing the result as a hint at the
 * button.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class SkillRollClickListener implements View.OnClickListener {
	
	final MonsterDetailsListFragment fragment;

	SkillRollClickListener(MonsterDetailsListFragment fragment) {		
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		Integer position = (Integer)v.getTag();
		
		String[] details = fragment.rows.get(position);
		// Modifier rows carry the " - " placeholder and have no index 3, so they are skipped.
		if(!details[1].contentEquals(" - ")){
			BattleMainActivity.showHint(BattleTools.buildRollText(new String[] {details[0]}, new String[] {details[3]}, "", fragment.getString(R.string.monster_skills)), v);
		}
	}
}
