/*
 * Cancel-button handler for the conditions help dialog; it dismisses the dialog and does not use
 * its owner.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class ConditionsHelpDismissListener implements DialogInterface.OnClickListener {
    final ConditionsHelpClickListener owner;

    ConditionsHelpDismissListener(ConditionsHelpClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
