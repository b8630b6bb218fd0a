/*
 * Closes the monster import dialog without importing; its list is rebuilt from the archive folder
 * in the next onStart.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class CloseMymobsListener implements View.OnClickListener {
    final ImportMymobsDialog mymobsDialog;

    CloseMymobsListener(ImportMymobsDialog d) {
        mymobsDialog = d;
    }

    @Override
    public final void onClick(View v) {
        mymobsDialog.dismiss();
    }
}
