package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles picking one stat from the choice list: reads its current bonus from effects, or "+0" if
 * none, and opens the single-stat dialog. which indexes into actions.
 */
final class BonusDialogClickListener implements DialogInterface.OnClickListener {
    BonusDialogClickListener(MonsterDetailsFragment monsterDetailsFragment, HashMap hashMap,
            StatType[] actions) {
        this.fragment = monsterDetailsFragment;
        this.params = hashMap;
        this.actions = actions;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        this.params.put("KEY_ACTION", this.actions[which].toString());
        
        Pattern p1 = Pattern.compile(this.actions[which].toString() + " ([\\+\\-][0-9]+);"); 
        Matcher m1 = p1.matcher(this.fragment.monster.effects);
        String initBonus = "+0";
                 
        if (m1.find()) 
        {
        	initBonus = m1.group(1);
        }

        this.params.put("KEY_BONUS", initBonus);
        this.fragment.showBonusDialog(this.params);
    }

    // Fields
    final MonsterDetailsFragment fragment;
    private final HashMap params;
    private final StatType[] actions;
}
