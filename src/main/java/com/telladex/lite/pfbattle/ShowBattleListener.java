/*
 * Opens the detail view for a stored monster. It looks up the monster's id by name in the monster
 * database, builds a combatant with no template through the activity's battle, and passes that
 * combatant to showMiniatureDetails.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import com.telladex.lite.pfbattle.database.MonsterDatabase;

final class ShowBattleListener implements View.OnClickListener {
  private final ManageMymobsFragment  fragment;
  
  ShowBattleListener(final ManageMymobsFragment mymobsFragment) {
    fragment = mymobsFragment;
  }
  
  @Override
  public final void onClick(View v) {
    final MymobViewHolder            holder = (MymobViewHolder) ((View)v.getParent().getParent()).getTag();
    final int                        position = holder.position;
    final String                     prevName = fragment.mymobs.get(position).get("NAME");
    final MonsterDatabase            monDb = new MonsterDatabase(fragment.activity);
    // The database is closed as soon as the id is read; the combatant is built afterwards from the
    // id and name alone.
    final String                     id = monDb.getMonsterId(prevName);
    
    monDb.close();
    
    final BattleParticipant       newCombatant = fragment.activity.battle.createCombatant(id, prevName, MonsterTemplate.None);

    final BattleMainActivity  activity = (BattleMainActivity) fragment.getActivity();
    activity.showMiniatureDetails(newCombatant);
  }
}
