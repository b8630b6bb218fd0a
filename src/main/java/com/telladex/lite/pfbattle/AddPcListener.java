/*
 * Appends a blank player-character row to the fragment's editable list when the add button is
 * clicked, then has the adapter redraw so the new row shows.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.HashMap;

final class AddPcListener implements View.OnClickListener {
  private final ManagePcsFragment  fragment;
  
  AddPcListener(final ManagePcsFragment pcsFragment) {
    fragment = pcsFragment;
  }
  
  @Override
  public final void onClick(View v) {
    final HashMap<String, String>  item = new HashMap<String, String>();
    item.put("NAME", "");
    item.put("INIT", "");
    item.put("HP", "");
    item.put("AC", "");
    item.put("AC_FLAT", "");
    item.put("AC_TOUCH", "");
    item.put("FORT", "");
    item.put("REF", "");
    item.put("WILL", "");
    // New rows start as player characters; this flag is the only key given a non-empty default.
    item.put("IS_NPC", "false");
    
    fragment.items.add(item);
    fragment.adapter.notifyDataSetChanged();
  }
}
