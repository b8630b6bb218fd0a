/*
 * Handles a choice in a list of stats. It stores the chosen stat's string form under KEY_ACTION,
 * looks up that stat's current bonus in the monster's effects string, stores it under KEY_BONUS
 * and opens the bonus dialog with the same params map.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BonusDialogClickListener implements DialogInterface.OnClickListener {
    BonusDialogClickListener(MonsterDetailsFragment monsterDetailsFragment, HashMap params,
            StatType[] actions) {
        this.fragment = monsterDetailsFragment;
        this.params = params;
        this.actions = actions;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        this.params.put("KEY_ACTION", this.actions[which].toString());
        
        // Expects entries made of the stat's string form, a space, a signed number and a
        // semicolon, for example "... -1;". The first match wins, and with no match the bonus
        // stays "+0".
        Pattern pattern = Pattern.compile(this.actions[which].toString() + " ([\\+\\-][0-9]+);"); 
        Matcher matcher = pattern.matcher(this.fragment.monster.effects);
        String bonus = "+0";
                 
        if (matcher.find()) 
        {
        	bonus = matcher.group(1);
        }

        this.params.put("KEY_BONUS", bonus);
        this.fragment.showBonusDialog(this.params);
    }

    // Fields
    final MonsterDetailsFragment fragment;
    private final HashMap params;
    private final StatType[] actions;
}
