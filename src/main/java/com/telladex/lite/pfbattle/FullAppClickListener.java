/*
 * Handles the prompt's "Full App" button by opening the store page from the fragment's activity;
 * AlertDialog then closes the prompt by itself.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class FullAppClickListener implements DialogInterface.OnClickListener {

    final FullAppPromptDialog fullAppDialog;

    FullAppClickListener(FullAppPromptDialog m) {
        fullAppDialog = m;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BattleTools.openStorePage(fullAppDialog.getActivity());
    }
}
