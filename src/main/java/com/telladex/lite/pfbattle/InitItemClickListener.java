/*
 * Stores the tapped row in selectedPosition and opens the per-row menu at it, so that menu's
 * listener acts on that row.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.AdapterView;

final class InitItemClickListener implements AdapterView.OnItemClickListener {
    final BattleInitFragment fragment;

    InitItemClickListener(BattleInitFragment owner) {
        fragment = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        fragment.selectedPosition = position;
        fragment.itemMenu.show(v);
    }
}
