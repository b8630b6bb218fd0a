/*
 * Writes the action chosen in a row's spinner into that row's map under KEY_ACTION, taking the
 * name from the owner's actionNames at the selected position.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class ActionSpinnerListener implements AdapterView.OnItemSelectedListener {
    final BattleAlterationsFragment owner;

    ActionSpinnerListener(BattleAlterationsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Object tag = ((View) parent.getParent()).getTag();
        // Selection events from a row without an Integer tag are ignored.
        if (tag instanceof Integer) {
            int index = (Integer) tag;
            ((HashMap) this.owner.alterations.get(index)).put("KEY_ACTION", this.owner.actionNames[position]);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
