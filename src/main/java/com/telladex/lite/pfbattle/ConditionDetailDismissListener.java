/*
 * Cancel-button handler for the condition detail dialog; it dismisses the dialog and leaves the
 * owner reference unused.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class ConditionDetailDismissListener implements DialogInterface.OnClickListener {
    final ConditionDetailClickListener owner;

    ConditionDetailDismissListener(ConditionDetailClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
