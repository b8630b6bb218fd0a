/*
 * Handles the prompt's cancel button by dismissing the dialog passed to onClick, one of the two
 * ways to close the prompt, which can't be cancelled otherwise.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final FullAppPromptDialog fullAppDialog;

    DismissClickListener(FullAppPromptDialog m) {
        fullAppDialog = m;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
