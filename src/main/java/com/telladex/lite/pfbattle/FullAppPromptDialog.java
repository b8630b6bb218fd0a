/*
 * Shows an alert that offers the full app: "Full App" opens the store page and cancel closes the
 * alert.
 */
package com.telladex.lite.pfbattle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public final class FullAppPromptDialog extends android.support.v4.app.DialogFragment {

    public static FullAppPromptDialog newInstance() {
        return new FullAppPromptDialog();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The alert is not cancelable, so the back key or a tap outside leaves it open and the
        // user must pick one of its two buttons.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.lite_title)
                .setMessage(R.string.lite_message)
                .setCancelable(false)
                .setPositiveButton("Full App", new FullAppClickListener(this))
                .setNegativeButton(R.string.dialog_cancel, new DismissClickListener(this)).create();
    }
}
