/*
 * Flips every row of the battle import dialog between "Overwrite" and "Rename" at once, keeps the
 * last value it set in the button's tag, and redraws the list.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

final class ActionAllListener implements View.OnClickListener {
    final ImportBattlesDialog dialog;

    ActionAllListener(ImportBattlesDialog d) {
        dialog = d;
    }

    @Override
    public final void onClick(View v) {

        String current = (String) v.getTag();
        // An untagged button counts as "Overwrite", so the first tap sets all rows to "Rename".
        if (current == null) current = "Overwrite";
        String action = "Overwrite";
        if (current.contentEquals("Overwrite")) action = "Rename";
        for (HashMap entry : dialog.archiveEntries) {
            entry.put("ACTION", action);
        }
        v.setTag(action);
        dialog.adapter.notifyDataSetChanged();
    }
}
