/*
 * Closes the battle import dialog without importing any of the selected entries.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class CloseDialogListener implements View.OnClickListener {
    final ImportBattlesDialog dialog;

    CloseDialogListener(ImportBattlesDialog d) {
        dialog = d;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
