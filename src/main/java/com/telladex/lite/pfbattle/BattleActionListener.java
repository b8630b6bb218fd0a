/*
 * Toggles one battle row's import action between "Overwrite" and "Rename", writing the new value
 * into that row's entry map and onto the tapped button.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.Button;

import java.util.HashMap;

final class BattleActionListener implements View.OnClickListener {
    final ImportBattlesDialog dialog;

    BattleActionListener(ImportBattlesDialog d) {
        dialog = d;
    }

    @Override
    public final void onClick(View v) {

        // The button sits directly in the row view that the adapter tagged with its holder, and
        // the holder's position names the entry the row shows.
        View parent = (View) v.getParent();
        int position = ((BattleListHolder) parent.getTag()).position;
        String action = "Overwrite";
        // Any value other than "Overwrite" becomes "Overwrite".
        if (((String) ((HashMap) dialog.archiveEntries.get(position)).get("ACTION")).contentEquals("Overwrite")) action = "Rename";
        ((HashMap) dialog.archiveEntries.get(position)).put("ACTION", action);
        ((Button) v).setText(action);
    }
}
