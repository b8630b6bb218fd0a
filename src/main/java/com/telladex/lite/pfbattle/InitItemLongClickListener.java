/*
 * Starts a drag of the long-pressed row from Honeycomb on, with a plain-text clip labelled
 * INIT_DRAG that carries the row position. On older versions it returns false and leaves the long
 * press unconsumed, since startDrag() needs that API level.
 */
package com.telladex.lite.pfbattle;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

final class InitItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BattleInitFragment fragment;

    InitItemLongClickListener(BattleInitFragment owner) {
        fragment = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        boolean consumed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipDescription description = new ClipDescription("INIT_DRAG", new String[] {
                "text/plain"
            });
            // The row position is the only data carried, as a string.
            ClipData.Item clipItem = new ClipData.Item(String.valueOf(position));
            ClipData dragData = new ClipData(description, clipItem);
            MonsterDragShadowBuilder shadowBuilder = new MonsterDragShadowBuilder(view);
            fragment.list.startDrag(dragData, shadowBuilder, null, 0);
        } else {
            consumed = false;
        }
        return consumed;
    }
}
