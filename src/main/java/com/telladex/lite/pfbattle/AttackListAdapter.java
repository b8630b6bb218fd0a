/*
 * Feeds the attack fragment's groups and shots lists to an expandable list and picks each row's
 * background from its string flags. The group key ATK_NAME and the child keys SHOT_NAME, SHOT_ATK,
 * SHOT_DMG and SHOT_DMG_TOT are mapped to text views. Each group row carries a roll button whose
 * tag is reset to the group index on every bind, and rollAttack reads that tag. View holders
 * stored as view tags spare recycled views from repeated findViewById calls.
 */
package com.telladex.lite.pfbattle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

final class AttackListAdapter extends SimpleExpandableListAdapter {

    public AttackListAdapter(BattleMonsterDetailsAttacksFragment attacksFragment, Context context) {
        // The fragment's own groups and shots lists are handed to the base adapter, which reads
        // them on each bind. The fragment therefore changes them in place and then calls
        // notifyDataSetChanged.
        super(context, attacksFragment.groups, R.layout.battle_monster_details_attacks_list_group, new String[] { "ATK_NAME" }, new int[] {
                R.id.text_top, }, attacksFragment.shots,
                R.layout.battle_monster_details_attacks_list_child, new String[] { "SHOT_NAME", "SHOT_ATK",
                        "SHOT_DMG", "SHOT_DMG_TOT" }, new int[] { R.id.text_name, R.id.dice_atk,
                        R.id.text_damage, R.id.dice_dmg });
        this.attacksFragment = attacksFragment;
    }

    // Methods

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {  
        
        View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

        // A recycled view keeps the holder it got on its first bind. A new view has none, so a
        // holder is made and cached on it.
        ChildViewHolder holder = (ChildViewHolder) v.getTag();
        if (holder == null) {
            holder = new ChildViewHolder(this);
            holder.cellLayout = (LinearLayout) v.findViewById(R.id.mLayout);
            v.setTag(holder);
        }

        String evidence = (String)((Map)((List) this.attacksFragment.shots.get(groupPosition)).get(childPosition)).get("SHOT_EVIDENCE");
        String critical = (String)((Map)((List) this.attacksFragment.shots.get(groupPosition)).get(childPosition)).get("SHOT_CRITICAL");
        // A highlighted critical row gets the critical background, any other highlighted row gets
        // the evidence background, and the rest get the plain one. Both flags must be present in
        // the map, since contentEquals is called on them.
        if (evidence.contentEquals("TRUE"))
        {
            if (critical.contentEquals("TRUE")) 
            {
                holder.cellLayout.setBackgroundDrawable(this.attacksFragment.getResources().getDrawable(R.drawable.my_attack_background_critical));
            } else {
                holder.cellLayout.setBackgroundDrawable(this.attacksFragment.getResources().getDrawable(R.drawable.my_attack_background_evidence));
            }
        } else {
            holder.cellLayout.setBackgroundDrawable(this.attacksFragment.getResources().getDrawable(R.drawable.my_attack_background));
        }

        return v;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);

        GroupViewHolder holder = (GroupViewHolder) v.getTag();
        if (holder == null) {
            holder = new GroupViewHolder(this);

            holder.titleView = (TextView) v.findViewById(R.id.text_top);
            holder.rollButton = (Button) v.findViewById(R.id.attack_roll);
            // The listener is attached once per view. The group index it needs comes from the
            // button tag, which is refreshed below.
            holder.rollButton.setOnClickListener(this.attacksFragment.rollClickListener);
            v.setTag(holder);
        }

        // The tag is set on every bind because a recycled group view may now show a different
        // group.
        holder.rollButton.setTag(Integer.valueOf(groupPosition));

        String evidence = (String)((Map) this.attacksFragment.groups.get(groupPosition)).get("ATK_EVIDENCE");
        // selectAttack sets ATK_EVIDENCE to TRUE for the selected group, and clearEvidence resets
        // it.
        if (evidence.contentEquals("TRUE"))
        {
            holder.titleView.setBackgroundDrawable(this.attacksFragment.getResources().getDrawable(R.drawable.my_attack_background_evidence));
        } else {
            holder.titleView.setBackgroundDrawable(this.attacksFragment.getResources().getDrawable(R.drawable.my_attack_background));
        }

        return v;
    }
    
    // Fields
    final BattleMonsterDetailsAttacksFragment attacksFragment;
}
