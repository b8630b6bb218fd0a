package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.HashMap;

/**
 * Export All: exports every listed mymob under its stored name, over any archive of that name,
 * and shows each outcome as a toast.
 */
final class MymobExportAllListener implements View.OnClickListener {
  private final ManageMymobsFragment  fragment;
  
  MymobExportAllListener(final ManageMymobsFragment manageMymobsF) {
    fragment = manageMymobsF;
  }
  
  @Override
  public final void onClick(View v) {
    for (final HashMap<String, String> item : fragment.mymobs) {
      // The true argument is what makes the export overwrite an archive of the same name; every
      // listed item needs a NAME entry.
      final String[]  result = BattleTools.exportMob(fragment.activity, item.get("NAME"), true, false);
      // result[0] holds the success flag as text and result[1] the message; anything but "true"
      // (case ignored) shows as a failure.
      fragment.activity.showToast(result[1], Boolean.valueOf(result[0]));
    }
    
    BattleTools.trackEvent("Click", "ManageMymobs", "ExportAll");
  }
}
