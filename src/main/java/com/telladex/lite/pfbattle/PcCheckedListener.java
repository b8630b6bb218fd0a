/*
 * Copies a row checkbox's state into that row's map as "true" or "false"; the button's id is the
 * row index and its tag is the key.
 */
package com.telladex.lite.pfbattle;

import android.widget.CompoundButton;

final class PcCheckedListener implements CompoundButton.OnCheckedChangeListener {
  private final ManagePcsFragment  fragment;
  
  PcCheckedListener(final ManagePcsFragment pcsFragment) {
    fragment = pcsFragment;
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton b, boolean isChecked) {
    final int     position = b.getId();
    final String  key = (String) b.getTag();
    
    // The row may no longer be in items, so ids past the end are ignored.
    if (fragment.items.size() > position) {
      fragment.items.get(position).put(key, isChecked + "");
    }
  }
}
