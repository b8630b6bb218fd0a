/*
 * Shows the alterations help text, an HTML string resource, in a WebView inside an alert dialog
 * with one cancel button.
 */
package com.telladex.lite.pfbattle;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

final class AlterationHelpClickListener implements View.OnClickListener {
    final BattleAlterationsFragment owner;

    AlterationHelpClickListener(BattleAlterationsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The dialog and the WebView use the owner fragment's activity, so the fragment must be
        // attached when the button is clicked.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getActivity());
        builder.setTitle(R.string.dialog_help);
        WebView webView = new WebView(this.owner.getActivity());
        webView.loadData(this.owner.getString(R.string.alteration_help), "text/html", null);
        builder.setView(webView);
        builder.setNegativeButton(R.string.dialog_cancel, new AlterationHelpDismissListener(this));
        builder.create().show();
    }
}
