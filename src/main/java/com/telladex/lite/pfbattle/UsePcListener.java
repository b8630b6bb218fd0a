/*
 * Saves the table, rereads it from preferences, and adds the one character at the clicked button's
 * id to the battle, staying on this screen.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

final class UsePcListener implements View.OnClickListener {
  private final ManagePcsFragment  fragment;
  
  UsePcListener(final ManagePcsFragment pcsFragment) {
    fragment = pcsFragment;
  }
  
  @Override
  public final void onClick(View v) {
    final int       position = v.getId();
    final BattleMainActivity  activity = (BattleMainActivity) fragment.getActivity();
    fragment.saveListener.onClick(v);

    final ArrayList<HashMap<String, String>>  itemsTmp = new ArrayList<HashMap<String, String>>();
    final ArrayList<HashMap<String, String>>  pcs = ManagePcsFragment.parsePcs(fragment.prefs);
    
    // The button id is used as an index into the reread list, so it must match the saved row
    // order.
    itemsTmp.add(pcs.get(position));
    
    activity.addMonstersFromMaps(itemsTmp);
  }
}
