/*
 * Clears the search box of the add-monsters fragment by setting its text to an empty string.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class SearchClearListener implements View.OnClickListener {
    final AddMonstersFragment searchDialog;

    SearchClearListener(AddMonstersFragment d) {
        searchDialog = d;
    }

    @Override
    public final void onClick(View v) {

        searchDialog.searchBox.setText("");
    }
}
