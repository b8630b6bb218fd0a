package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.HashMap;

/**
 * Row checkbox handler; flips SELECTED for the row that was clicked.
 */
final class BattleSelectListener implements View.OnClickListener {
    final ImportBattlesDialog dialog;

    BattleSelectListener(ImportBattlesDialog d) {
        dialog = d;
    }

    @Override
    public final void onClick(View v) {

        int position;
        boolean selected;

        // The checkbox sits two levels below the row view, and the row view carries the holder
        // tag.
        View parent = (View) ((View) v.getParent()).getParent();
        BattleListHolder tag = (BattleListHolder) parent.getTag();
        position = tag.position;
        selected = Boolean.valueOf((String) ((HashMap) dialog.archiveEntries.get(position)).get("SELECTED"));
        ((HashMap) dialog.archiveEntries.get(position)).put("SELECTED", String.valueOf(!selected));
        // Clearing any single row (selected before this tap) also unticks "select all", so it
        // doesn't claim every row is selected.
        if (selected) dialog.selectAllBox.setChecked(false);
        dialog.adapter.notifyDataSetChanged();
    }
}
