/*
 * Closes the new-battle dialog without adding a battle; the dialog's onDismiss clears the name
 * field.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class CancelNewListener implements View.OnClickListener {

    final NewBattleDialog newBattleDialog;

    CancelNewListener(NewBattleDialog m) {
        newBattleDialog = m;
    }

    @Override
    public final void onClick(View v) {
        newBattleDialog.dismiss();
    }
}
