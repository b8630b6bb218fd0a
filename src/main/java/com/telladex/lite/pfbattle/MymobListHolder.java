/*
 * Caches the views of one monster import row and the index of the row it shows, and is kept as the
 * row view's tag.
 */
package com.telladex.lite.pfbattle;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public final class MymobListHolder { // holds the views of one list row
    public TextView nameText;
    public CheckBox selectBox;
    public Button actionButton;
    /**
     * Rewritten by the adapter on every bind.
     */
    int position;
    final MymobListAdapter adapter;

    public MymobListHolder(MymobListAdapter a) {
        adapter = a;
    }
}
