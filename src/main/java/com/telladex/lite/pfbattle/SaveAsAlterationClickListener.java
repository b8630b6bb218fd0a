/*
 * Saves the current alterations under a name the user types. It applies them to the monster as a
 * plain save does, then stores the monster as a custom entry in MonsterDatabase. It also records
 * the effects string in the "alterations_new" preferences under that name, then closes the screen.
 */
package com.telladex.lite.pfbattle;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.telladex.lite.pfbattle.database.MonsterDatabase;

import java.util.HashMap;
import java.util.Iterator;

final class SaveAsAlterationClickListener implements View.OnClickListener {
    final BattleAlterationsFragment owner;

    SaveAsAlterationClickListener(BattleAlterationsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        SharedPreferences preferences = this.owner.getActivity().getSharedPreferences("alterations_new", Context.MODE_MULTI_PROCESS);
        String entry = this.owner.saveAsName.getText().toString().trim();
        // A name already in the preferences, or one of three characters or fewer after trimming,
        // is rejected with the name-exists message, and nothing is saved.
        if (preferences.contains(entry) || entry.length() <= 3) {
            Toast.makeText(this.owner.getActivity(), this.owner.getString(R.string.alterations_name_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        String effects = "";
        Iterator iterator = this.owner.alterations.iterator();
        while (true) {
            if (iterator.hasNext()) {
                HashMap hashMap = (HashMap) iterator.next();
                // Builds the same "ACTION BONUS;" string as the plain save, such as "AC +2;" for a
                // single AC row.
                effects = new StringBuilder(effects).append(String.format("%s %s;", new Object[]{hashMap.get("KEY_ACTION"), hashMap.get("KEY_BONUS")})).toString();
            } else {
                this.owner.monster.effects = effects;
                this.owner.monster.applyEffects(true);
                this.owner.battle.update();
                MonsterDatabase database = new MonsterDatabase(this.owner.getActivity());
                database.insertCustomMonster(this.owner.monster, entry);
                database.close();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(entry, effects);
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply();
                Toast.makeText(this.owner.getActivity(), R.string.alterations_save_as_success, Toast.LENGTH_SHORT).show();
                this.owner.getActivity().onBackPressed();
                return;
            }
        }
    }
}
