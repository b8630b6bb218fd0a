/*
 * Cancel-button handler for the alterations help dialog; it only dismisses the dialog and does not
 * use its owner reference.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class AlterationHelpDismissListener implements DialogInterface.OnClickListener {
    final AlterationHelpClickListener owner;

    AlterationHelpDismissListener(AlterationHelpClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
