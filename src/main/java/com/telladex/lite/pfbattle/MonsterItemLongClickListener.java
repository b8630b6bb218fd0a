/*
 * Adds a monster to the current battle on a long press in the monster list. The item at that
 * position supplies the _id and MONSTER_NAME columns, the battle's add receives the id, the name
 * and 1, a short toast confirms the addition and the event is tracked.
 */
package com.telladex.lite.pfbattle;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class MonsterItemLongClickListener implements AdapterView.OnItemLongClickListener {
    MonsterItemLongClickListener(AddMonstersFragment addMonsterFromList) {
        listFragment = addMonsterFromList;
    }
    
    @Override
    public final boolean onItemLongClick(AdapterView adapter, View v, int position, long id) {
        Cursor monster = (Cursor)listFragment.monsterAdapter.getItem(position);
        
        String monsterid = monster.getString(monster.getColumnIndex("_id"));
        String title = monster.getString(monster.getColumnIndex("MONSTER_NAME"));

        listFragment.battle.add(monsterid, title, 1);
        
        // Display a short confirmation message
        Toast.makeText(listFragment.getActivity(), listFragment.getString(R.string.info_mob_added), Toast.LENGTH_SHORT).show();
        
        BattleTools.trackEvent("Click", "Add Monster", monsterid);
        // Returning true consumes the long press, so no item click follows.
        return true;
    } 
    
    // Fields
    final AddMonstersFragment listFragment;
}
