/*
 * Binds the monster import rows to list views. Each new row view gets the dialog's shared row
 * listeners, and every bind refreshes the row's name, checkbox and action button from its map.
 */
package com.telladex.lite.pfbattle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MymobListAdapter extends SimpleAdapter {

    final ImportMymobsDialog mymobsDialog;

    public MymobListAdapter(ImportMymobsDialog d, Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, R.layout.dialog_import_mymobs_child, from, to);
        mymobsDialog = d;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // SimpleAdapter inflates or reuses the row and sets the NAME text through from/to; the
        // rest is set below.
        View view = super.getView(position, convertView, parent);
        MymobListHolder holder;

        // Only a freshly inflated view needs a holder and listeners, because a recycled view keeps
        // both in its tag.
        if (convertView == null) {
            holder = new MymobListHolder(this);
            holder.nameText = (TextView) view.findViewById(R.id.left_text);
            holder.selectBox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.selectBox.setOnClickListener(mymobsDialog.selectListener);
            holder.actionButton = (Button) view.findViewById(R.id.import_mymobs_action);
            holder.actionButton.setOnClickListener(mymobsDialog.actionListener);
            view.setTag(holder);
        }
        holder = (MymobListHolder) view.getTag();

        HashMap entries = (HashMap) mymobsDialog.mymobs.get(position);

        holder.nameText.setText((String) entries.get("NAME"));
        holder.selectBox.setChecked(Boolean.valueOf((String) entries.get("SELECTED")));
        // The Overwrite/Rename button shows only for a selected row whose name already exists; a
        // missing flag string reads as false.
        if (holder.selectBox.isChecked() && Boolean.valueOf((String) entries.get("EXIST"))) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText((String) entries.get("ACTION"));
        } else {
            // INVISIBLE keeps the button's space, so the row layout doesn't shift when the button
            // hides.
            holder.actionButton.setVisibility(View.INVISIBLE);
        }
        // Set on every bind because recycled views change rows; the row listeners read it to reach
        // the right map.
        holder.position = position;
        return view;
    }
}
