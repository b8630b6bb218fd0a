/*
 * Toggles one monster row's action between "Overwrite" and "Rename", updating its entry map and
 * the tapped button's label without redrawing the list.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.Button;

import java.util.HashMap;

final class MymobActionListener implements View.OnClickListener {
    final ImportMymobsDialog mymobsDialog;

    MymobActionListener(ImportMymobsDialog d) {
        mymobsDialog = d;
    }

    @Override
    public final void onClick(View v) {

        View parent = (View) v.getParent();
        // The button's direct parent is the row view tagged with its MymobListHolder.
        int position = ((MymobListHolder) parent.getTag()).position;
        String action = "Overwrite";
        // Any value other than "Overwrite" becomes "Overwrite".
        if (((String) ((HashMap) mymobsDialog.mymobs.get(position)).get("ACTION")).contentEquals("Overwrite")) action = "Rename";
        ((HashMap) mymobsDialog.mymobs.get(position)).put("ACTION", action);
        ((Button) v).setText(action);
    }
}
