/*
 * Closes the dialog when any of its buttons is pressed, using the dialog interface passed in and
 * ignoring which button it was.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    DialogDismissListener(MonsterDetailsFragment monsterDetailsFragment) {
        this.fragment = monsterDetailsFragment;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();            
    }
    
    // Fields
    final MonsterDetailsFragment fragment;
}
