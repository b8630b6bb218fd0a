/*
 * Submits the new battle name from the keyboard: any editor action, whatever its id, adds the
 * battle and closes the dialog.
 */
package com.telladex.lite.pfbattle;

import android.view.KeyEvent;
import android.widget.TextView;

final class NewBattleEditorListener implements TextView.OnEditorActionListener {

    final NewBattleDialog newBattleDialog;

    NewBattleEditorListener(NewBattleDialog m) {
        newBattleDialog = m;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        BattleMainActivity activity = (BattleMainActivity) newBattleDialog.getActivity();

        activity.addBattle(newBattleDialog.nameInput.getText().toString());
        newBattleDialog.dismiss();

        // Returning true marks the action as handled, so the keyboard's default behaviour doesn't
        // follow.
        return true;
    }
}
