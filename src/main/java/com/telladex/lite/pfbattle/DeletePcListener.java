package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.HashMap;

final class DeletePcListener implements View.OnClickListener {
  private final ManagePcsFragment  fragment;
  
  DeletePcListener(final ManagePcsFragment pcsFragment) {
    fragment = pcsFragment;
  }
  
  @Override
  public final void onClick(View v) {
    // The row position is carried in the button's view id.
    final int     position = v.getId();
    final String  showDelete = fragment.items.get(position).get("DELETING");
    final boolean deleting = Boolean.valueOf(showDelete);
    
    // Two clicks are needed: the first arms delete, the second removes the row.
    if (!deleting) {
      // If others rows had delete showing, reset them all
      for (final HashMap<String, String> item : fragment.items) {
        item.put("DELETING", String.valueOf(false));
      }
      
      // Mark the current row showing delete
      fragment.items.get(position).put("DELETING", String.valueOf(true));
    }
    else {
      // Delete already showing, really delete it
      fragment.items.remove(position);
    }
    
    fragment.adapter.notifyDataSetChanged();
}
}
