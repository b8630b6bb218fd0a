/*
 * Shows the conditions help, an HTML string resource, in a WebView inside an alert dialog titled
 * with the help string and closed by a cancel button.
 */
package com.telladex.lite.pfbattle;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

final class ConditionsHelpClickListener implements View.OnClickListener {
    final ConditionsFragment owner;

    ConditionsHelpClickListener(ConditionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        String text = this.owner.getString(R.string.conditions_help);
        // The dialog uses the owner's activity, so the fragment must be attached when help is
        // tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getActivity());
        builder.setTitle(R.string.dialog_help);
        WebView webView = new WebView(this.owner.getActivity());
        webView.loadData(text, "text/html", null);
        builder.setView(webView);
        builder.setNegativeButton(R.string.dialog_cancel, new ConditionsHelpDismissListener(this));
        builder.create().show();
    }
}
