/*
 * Applies the state of the "select all" checkbox to every battle import row and redraws the list.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;

final class SelectAllListener implements View.OnClickListener {
    final ImportBattlesDialog dialog;

    SelectAllListener(ImportBattlesDialog d) {
        dialog = d;
    }

    @Override
    public final void onClick(View v) {

        // The checkbox toggles before this listener runs, so isChecked gives the new state.
        String selected = String.valueOf(((CheckBox) v).isChecked());
        for (HashMap entry : dialog.archiveEntries) {
            entry.put("SELECTED", selected);
        }
        dialog.adapter.notifyDataSetChanged();
    }
}
