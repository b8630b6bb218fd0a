/*
 * Commits the conditions screen. Each row whose KEY_VALUE is "true" becomes a name-to-round entry
 * in a new map, and that map replaces the participant's conditions. Effects are reapplied unless
 * caching is enabled, then the battle is updated and the screen is closed through back handling.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.HashMap;
import java.util.Iterator;

final class ConditionsOkClickListener implements View.OnClickListener {
    final ConditionsFragment owner;

    ConditionsOkClickListener(ConditionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        HashMap values = new HashMap();
        Iterator iterator = this.owner.rows.iterator();
        while (iterator.hasNext()) {
            HashMap map = (HashMap) iterator.next();
            if (((String) map.get("KEY_VALUE")).contentEquals("true")) {
                values.put((String) map.get("KEY_NAME"), Integer.valueOf((String) map.get("KEY_ROUND")));
            }
        }
        this.owner.participant.conditions = values;
        if (!this.owner.participant.cacheEnabled) {
            this.owner.participant.applyEffects(true);
        }
        this.owner.battle.update();
        this.owner.getActivity().onBackPressed();
    }
}
