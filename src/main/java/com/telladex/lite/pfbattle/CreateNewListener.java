/*
 * Adds a battle named by the dialog's text field through the hosting activity, then closes the
 * dialog, which clears the field.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class CreateNewListener implements View.OnClickListener {

    final NewBattleDialog newBattleDialog;

    CreateNewListener(NewBattleDialog m) {
        newBattleDialog = m;
    }

    @Override
    public final void onClick(View v) {

        // Assumes a BattleMainActivity hosts the dialog; any other host fails this cast.
        BattleMainActivity activity = (BattleMainActivity) newBattleDialog.getActivity();
        activity.addBattle(newBattleDialog.nameInput.getText().toString());
        newBattleDialog.dismiss();
    }
}
