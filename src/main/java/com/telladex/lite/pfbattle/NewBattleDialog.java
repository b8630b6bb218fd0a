/*
 * Asks for a new battle's name in a dialog with no title bar. Create, Cancel and the keyboard's
 * editor action are wired in onCreateView. The create paths pass the field's text to the
 * activity's addBattle and then dismiss, and every dismissal clears the field.
 */
package com.telladex.lite.pfbattle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public final class NewBattleDialog extends android.support.v4.app.DialogFragment {

    /**
     * Package-private so the create listeners can read the text; set in onCreateView.
     */
    EditText nameInput;

    static NewBattleDialog newInstance() {
        return new NewBattleDialog();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_battle_new, container, false);

        nameInput = (EditText) view.findViewById(R.id.dialog_battle_new_text);
        nameInput.setOnEditorActionListener(new NewBattleEditorListener(this));

        Button cancel = (Button) view.findViewById(R.id.dialog_new_cancel);
        cancel.setOnClickListener(new CancelNewListener(this));

        Button create = (Button) view.findViewById(R.id.dialog_new_create);
        create.setOnClickListener(new CreateNewListener(this));

        BattleTools.trackScreen("/Dialog/New");

        return view;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain themed Dialog with no title bar; onCreateView supplies its content.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogLightThemeSelector);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Cleared so that a reused instance opens with an empty field; this needs onCreateView to
        // have run first, because nameInput is set there.
        nameInput.setText("");
        super.onDismiss(dialog);
    }
}
