/*
 * Turns the alteration rows into the monster's effects string, one "ACTION BONUS;" entry per row.
 * It then reapplies the effects, updates the battle, shows a toast and closes the screen through
 * back handling.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;

final class SaveActionsClickListener implements View.OnClickListener {
    final BattleAlterationsFragment owner;

    SaveActionsClickListener(BattleAlterationsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        String result = "";
        Iterator iterator = this.owner.alterations.iterator();
        while (true) {
            if (iterator.hasNext()) {
                HashMap hashMap = (HashMap) iterator.next();
                // Rows (AC, "+2") and (AC, "-1") give "AC +2;AC -1;". With no rows, the effects
                // string stays empty.
                result = new StringBuilder(result).append(String.format("%s %s;", new Object[]{hashMap.get("KEY_ACTION"), hashMap.get("KEY_BONUS")})).toString();
            } else {
                this.owner.monster.effects = result;
                this.owner.monster.applyEffects(true);
                this.owner.battle.update();
                Toast.makeText(this.owner.getActivity(), "Saved", Toast.LENGTH_SHORT).show();
                this.owner.getActivity().onBackPressed();
                return;
            }
        }
    }
}
