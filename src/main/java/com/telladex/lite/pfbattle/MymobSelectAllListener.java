/*
 * Applies the state of the "select all" checkbox to every monster row and redraws the list.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.CheckBox;

import java.util.HashMap;

final class MymobSelectAllListener implements View.OnClickListener {
    final ImportMymobsDialog mymobsDialog;

    MymobSelectAllListener(ImportMymobsDialog d) {
        mymobsDialog = d;
    }

    @Override
    public final void onClick(View v) {

        // CompoundButton toggles before it calls the click listener, so this is the state after
        // the tap.
        String selected = String.valueOf(((CheckBox) v).isChecked());
        for (Object o : mymobsDialog.mymobs) {
            HashMap entry = (HashMap) o;
            entry.put("SELECTED", selected);
        }
        mymobsDialog.adapter.notifyDataSetChanged();
    }
}
