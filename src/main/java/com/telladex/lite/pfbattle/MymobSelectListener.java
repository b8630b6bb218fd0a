/*
 * Toggles one monster row's SELECTED flag from its checkbox and redraws the list, so the row's
 * action button shows or hides to match.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.HashMap;

final class MymobSelectListener implements View.OnClickListener {
    final ImportMymobsDialog mymobsDialog;

    MymobSelectListener(ImportMymobsDialog d) {
        mymobsDialog = d;
    }

    @Override
    public final void onClick(View v) {

        int position;
        boolean selected;

        // The checkbox sits one level inside the row view that holds the holder tag, so two
        // getParent steps are needed.
        View parent = (View) ((View) v.getParent()).getParent();
        MymobListHolder tag = (MymobListHolder) parent.getTag();
        position = tag.position;
        // A missing flag reads as false, so the first tap on a row selects it.
        selected = Boolean.valueOf((String) ((HashMap) mymobsDialog.mymobs.get(position)).get("SELECTED"));
        ((HashMap) mymobsDialog.mymobs.get(position)).put("SELECTED", String.valueOf(!selected));
        // Clearing one row (selected before this tap) also unticks "select all".
        if (selected) mymobsDialog.selectAllBox.setChecked(false);
        mymobsDialog.adapter.notifyDataSetChanged();
    }
}
