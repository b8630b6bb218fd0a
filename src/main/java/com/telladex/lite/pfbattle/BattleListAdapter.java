/*
 * Binds the battle import entries to list rows. Each new row view gets the dialog's shared row
 * listeners once, and every bind refreshes the row's name, checkbox and action button from its
 * entry map.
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

final class BattleListAdapter extends SimpleAdapter {

    final ImportBattlesDialog dialog;

    public BattleListAdapter(ImportBattlesDialog d, Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, R.layout.dialog_import_battles_child, from, to);
        dialog = d;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // SimpleAdapter inflates or reuses the row and fills the NAME text through the from/to
        // mapping; the code below sets the rest of the row.
        View view = super.getView(position, convertView, parent);
        BattleListHolder holder;

        // Only a freshly inflated row needs a holder and listeners, because a recycled row already
        // carries both in its tag.
        if (convertView == null) {
            holder = new BattleListHolder(this);
            holder.nameText = (TextView) view.findViewById(R.id.left_text);
            holder.selectBox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.selectBox.setOnClickListener(dialog.rowListener);
            holder.actionButton = (Button) view.findViewById(R.id.import_battles_action);
            holder.actionButton.setOnClickListener(dialog.rowActionListener);
            view.setTag(holder);
        }
        holder = (BattleListHolder) view.getTag();

        HashMap entries = (HashMap) dialog.archiveEntries.get(position);

        holder.nameText.setText((String) entries.get("NAME"));
        holder.selectBox.setChecked(Boolean.valueOf((String) entries.get("SELECTED")));
        // The Overwrite/Rename button shows only for a selected entry whose name already exists; a
        // missing or non-"true" string reads as false.
        if (holder.selectBox.isChecked() && Boolean.valueOf((String) entries.get("EXIST"))) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText((String) entries.get("ACTION"));
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout doesn't shift
            // when it hides.
            holder.actionButton.setVisibility(View.INVISIBLE);
        }
        // Written on every bind because recycled views move between entries; the row listeners
        // read it to find their entry.
        holder.position = position;
        return view;
    }
}
