/*
 * When a row's text field loses focus, stores its text in that row's map under the key held in the
 * field's tag, with the field's id as the row index.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.EditText;

final class PcNameFocusListener implements View.OnFocusChangeListener {
  private final ManagePcsFragment  fragment;
  
  PcNameFocusListener(final ManagePcsFragment pcsFragment) {
    fragment = pcsFragment;
  }
  
  @Override
  public final void onFocusChange(View v, boolean hasFocus) {
    final EditText  field = (EditText) v;
    
    // Only leaving the field commits the text; typing alone leaves items unchanged.
    if (!hasFocus) {
      final int     position = v.getId();
      final String  key = (String) field.getTag();
      final String  newValue = field.getText().toString();
      
      // The row may no longer be in items, so ids past the end are ignored.
      if (fragment.items.size() > position) {
        fragment.items.get(position).put(key, newValue);
      }
    }
  }
}
