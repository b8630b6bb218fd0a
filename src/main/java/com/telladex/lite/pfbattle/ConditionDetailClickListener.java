/*
 * Looks up glossary text for a condition and shows it in a dialog. The condition name comes from
 * the tapped button's tag and is passed to the provider query as a selection argument. The first
 * result row whose OTHER_INFO_TYPE contains "glossary" supplies the HTML description.
 */
package com.telladex.lite.pfbattle;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;

import com.telladex.lite.pfbattle.database.PFBattleProvider;

final class ConditionDetailClickListener implements View.OnClickListener {
    final ConditionsFragment owner;

    ConditionDetailClickListener(ConditionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        boolean found = false;
        // Falls back to the not_found string when the query returns no rows or no glossary row.
        String text = this.owner.getString(R.string.not_found);
        String condition = (String) view.getTag();
        Cursor result = this.owner.getActivity().managedQuery(PFBattleProvider.otherInfoUri, null, null, new String[]{condition}, null);
        if (result != null && result.moveToFirst()) {
            int i = 0;
            while (i < result.getCount()) {
                // moveToPosition leaves the cursor on the matching row, so the description read
                // after the loop comes from that row.
                result.moveToPosition(i);
                if (result.getString(result.getColumnIndex("OTHER_INFO_TYPE")).contains("glossary")) {
                    found = true;
                    break;
                }
                i++;
            }
            if (found) {
                text = result.getString(result.getColumnIndex("OTHER_INFO_DESCRIPTION"));
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getActivity());
        builder.setTitle(condition);
        WebView webView = new WebView(this.owner.getActivity());
        webView.loadData(text, "text/html", null);
        builder.setView(webView);
        builder.setNegativeButton(R.string.dialog_cancel, new ConditionDetailDismissListener(this));
        builder.create().show();
    }
}
