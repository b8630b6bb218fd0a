/*
 * Removes the tapped alteration row from the owner's list, renumbers the KEY_INDEX of each
 * remaining row to its new position and redraws the list.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.HashMap;

final class RemoveActionClickListener implements View.OnClickListener {
    final BattleAlterationsFragment owner;

    RemoveActionClickListener(BattleAlterationsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        Object tag = ((View) view.getParent()).getTag();
        if (tag != null) {
            this.owner.alterations.remove(((Integer) tag).intValue());
            // Removing index 1 of 3 rows shifts the old row 2 to position 1, and its KEY_INDEX
            // becomes "1".
            for (int i = 0; i < this.owner.alterations.size(); i++) {
                ((HashMap) this.owner.alterations.get(i)).put("KEY_INDEX", String.valueOf(i));
            }
            this.owner.alterationsAdapter.notifyDataSetChanged();
        }
    }
}
