/*
 * Sets every monster import row to the same action, alternating between "Overwrite" and "Rename"
 * on each tap, with the button's tag holding the last value set.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.HashMap;

final class MymobActionAllListener implements View.OnClickListener {
    final ImportMymobsDialog mymobsDialog;

    MymobActionAllListener(ImportMymobsDialog d) {
        mymobsDialog = d;
    }

    @Override
    public final void onClick(View v) {

        String current = (String) v.getTag();
        // An untagged button counts as "Overwrite", so the first tap picks "Rename".
        if (current == null) current = "Overwrite";
        String action = "Overwrite";
        if (current.contentEquals("Overwrite")) action = "Rename";
        for (Object o : mymobsDialog.mymobs) {
            HashMap entry = (HashMap) o;
            entry.put("ACTION", action);
        }
        v.setTag(action);
        mymobsDialog.adapter.notifyDataSetChanged();
    }
}
