package com.telladex.lite.pfbattle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every child view of a row carries the row position as its id, so one listener of each kind
 * serves all rows.
 */
final class PcListAdapter extends SimpleAdapter {
  ////////////////////////////////////////////////////////////////////////////////////////////////
  // UI stuff used by the main code part
  final ManagePcsFragment         fragment;
  private final String[]          from;
  private final int[]             to;
  
  //////////////////////////////////////////////////////////////////////////////////////////////////
  // Constructor
  // It is used to give pointers to more vars of the manager fragment
  //////////////////////////////////////////////////////////////////////////////////////////////////
  public PcListAdapter(final ManagePcsFragment pcsFragment, Context context,
      List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
    super(context, data, resource, from, to);
    
    fragment = pcsFragment;
    this.from = from;
    this.to = to;
  }
  
  /**
   * Every field, the NPC box and the buttons of a row carry the row position as their view id, and
   * the fields and the NPC box carry their map key as their tag, which is what the fragment's
   * listeners read back.
   */
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View    view = convertView;
    View[]  rowViews;

    // The views' own ids are replaced by the position, so they are looked up only when a new row is
    // created; recycled rows reuse the views saved in the tag: the fields, then the NPC box, the
    // delete and the use button.
    if (view == null) {
      view = super.getView(position, null, parent);
      // Tag array layout, read back by index below: the fields at 0 to to.length - 1, then the NPC
      // box, delete, use.
      rowViews = new View[to.length + 3];
      for (int i = 0; i < to.length; i++) {
        rowViews[i] = view.findViewById(to[i]);
        // from is indexed by the positions of to, so it must be at least as long as to.
        rowViews[i].setTag(from[i]);
        rowViews[i].setOnFocusChangeListener(fragment.focusListener);
      }
      rowViews[to.length] = view.findViewById(R.id.manage_pcs_npc);
      rowViews[to.length].setTag("IS_NPC");
      ((CompoundButton) rowViews[to.length]).setOnCheckedChangeListener(fragment.checkedListener);
      rowViews[to.length + 1] = view.findViewById(R.id.manage_pcs_delete);
      rowViews[to.length + 1].setOnClickListener(fragment.deleteListener);
      rowViews[to.length + 2] = view.findViewById(R.id.manage_pcs_use);
      rowViews[to.length + 2].setOnClickListener(fragment.useListener);

      view.setTag(rowViews);
    }
    else {
      rowViews = (View[]) view.getTag();
    }

    // The ids are set before the values, so that the checked listener writes to this row.
    for (final View rowView : rowViews) {
      rowView.setId(position);
    }

    // The values come from fragment.items, not from the adapter's own data, so both must hold the
    // same rows in the same order.
    final HashMap<String, String>  item = fragment.items.get(position);
    for (int i = 0; i < to.length; i++) {
      ((TextView) rowViews[i]).setText(item.get(from[i]));
    }
    ((CompoundButton) rowViews[to.length]).setChecked(Boolean.valueOf(item.get("IS_NPC")));

    // The selected state shows that delete is armed for this row.
    rowViews[to.length + 1].setSelected(Boolean.valueOf(item.get("DELETING")));

    return view;
  }
}
