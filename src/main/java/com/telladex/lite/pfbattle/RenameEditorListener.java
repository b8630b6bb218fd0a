/*
 * Renames a stored monster when the user presses done on its name field, reading the row position
 * from the field tag set by MymobAdapter.
 */
package com.telladex.lite.pfbattle;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class RenameEditorListener implements TextView.OnEditorActionListener {
  private final ManageMymobsFragment  fragment;
  
  RenameEditorListener(final ManageMymobsFragment mymobsFragment) {
    fragment = mymobsFragment;
  }
  
  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean  result = false;
      
      // Other actions return false so default handling still runs; done is consumed even when
      // renameMymob refuses the name.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        final int     position = (Integer) v.getTag();
        final String  newName = v.getText().toString();
        final String  prevName = fragment.mymobs.get(position).get("NAME");

        ManageMymobsFragment.renameMymob(fragment, prevName, newName, position, true);
        
        result = true;
      }
      
      return result;
  }

}
