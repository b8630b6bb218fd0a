/*
 * Toggles the highlight of a tapped attack row, then marks that row's group as selected,
 * recomputes the total damage and refreshes the list. Row state lives in string maps inside the
 * fragment's shots list, under the keys SHOT_EVIDENCE and SHOT_CRITICAL, which the adapter reads
 * when it draws each row.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.List;
import java.util.Map;

final class AttackChildClickListener implements ExpandableListView.OnChildClickListener {
    AttackChildClickListener(BattleMonsterDetailsAttacksFragment attacksFragment) {
        this.attacksFragment = attacksFragment;
    }
    
    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
 
        // Tapping a row in another group first clears every highlight, so toggling starts from a
        // clean state for the new group.
        if (attacksFragment.selectedGroup != groupPosition) {
            attacksFragment.clearEvidence();
        }
        String tmpTxt = "FALSE";
        // Flips the flag: "TRUE" becomes "FALSE", and any other value becomes "TRUE".
        if (((String)((Map)((List)attacksFragment.shots.get(groupPosition)).get(childPosition)).get("SHOT_EVIDENCE")).contentEquals("TRUE")) {
            tmpTxt = "FALSE";
        } else {            
            tmpTxt = "TRUE";
        }
        ((Map)((List)attacksFragment.shots.get(groupPosition)).get(childPosition)).put("SHOT_EVIDENCE", tmpTxt);
        
        // When a row is unhighlighted and the next row is a critical row, which rollAttack inserts
        // directly below its source row, that critical row is unhighlighted as well. Highlighting
        // a row does not spread to its critical row.
        if (((List)attacksFragment.shots.get(groupPosition)).size() > childPosition + 1)
        {
            if (((String)((Map)((List)attacksFragment.shots.get(groupPosition)).get(childPosition + 1)).get("SHOT_CRITICAL")).contentEquals("TRUE") &&
                tmpTxt.contentEquals("FALSE"))
            {
                ((Map)((List)attacksFragment.shots.get(groupPosition)).get(childPosition + 1)).put("SHOT_EVIDENCE", tmpTxt);
            }
        }
        
        attacksFragment.selectAttack(groupPosition);
          
        attacksFragment.updateTotalDamage();
        attacksFragment.adapter.notifyDataSetChanged();
        
        // Returning true marks the child click as handled.
        return true;
    }    

    // Fields
    final BattleMonsterDetailsAttacksFragment attacksFragment;
}
