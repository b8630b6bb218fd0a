/*
 * Appends a new alteration row, set to the AC stat with a "+0" bonus, and tells the adapter to
 * redraw the list.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.HashMap;

final class AddActionClickListener implements View.OnClickListener {
    final BattleAlterationsFragment owner;

    AddActionClickListener(BattleAlterationsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        HashMap<String, String> map = new HashMap<>();
        map.put("KEY_ACTION", StatType.AC.toString());
        map.put("KEY_BONUS", "+0");
        // KEY_INDEX is the list size before the add, so it equals the new row's position; with 2
        // rows, the new one gets "2".
        map.put("KEY_INDEX", String.valueOf(this.owner.alterations.size()));
        this.owner.alterations.add(map);
        this.owner.alterationsAdapter.notifyDataSetChanged();
    }
}
