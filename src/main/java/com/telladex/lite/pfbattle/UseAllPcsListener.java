/*
 * Saves the edited characters, rereads them from preferences and adds every one to the battle,
 * then leaves the screen as if back were pressed.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class UseAllPcsListener implements View.OnClickListener {
  private final ManagePcsFragment  fragment;
  
  UseAllPcsListener(final ManagePcsFragment pcsFragment) {
    fragment = pcsFragment;
  }
  
  @Override
  public final void onClick(View v) {
    final BattleMainActivity  activity = (BattleMainActivity) fragment.getActivity();
    fragment.saveListener.onClick(v);

    activity.addMonstersFromMaps(ManagePcsFragment.parsePcs(fragment.prefs));
    
    activity.onBackPressed();
  }
}
