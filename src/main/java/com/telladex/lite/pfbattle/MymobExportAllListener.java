package com.telladex.lite.pfbattle;

import android.app.AlertDialog;
import android.view.View;

import java.util.HashMap;

/**
 * Export All: exports every listed mymob under its stored name. Each result shows as the per-row
 * export shows it: a toast on success, else an error dialog offering Rename or Overwrite when a
 * file of that name already exists.
 */
final class MymobExportAllListener implements View.OnClickListener {
  private final ManageMymobsFragment  fragment;
  
  MymobExportAllListener(final ManageMymobsFragment manageMymobsF) {
    fragment = manageMymobsF;
  }
  
  @Override
  public final void onClick(View v) {
    for (final HashMap<String, String> item : fragment.mymobs) {
      final String    name = item.get("NAME");
      final String[]  result = BattleTools.exportMob(fragment.activity, name, false, false);
      
      if (!Boolean.valueOf(result[0])) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
        builder.setTitle(fragment.activity.getString(R.string.dialog_error) + " - " + name);
        builder.setMessage(result[1]);
        builder.setNegativeButton(R.string.dialog_cancel, new DismissListener(fragment.activity));
        
        if (Boolean.valueOf(result[2])) {
          builder.setPositiveButton("Rename", new MymobExportAllRetryListener(fragment.activity, name, false, true));
          builder.setNeutralButton("Overwrite", new MymobExportAllRetryListener(fragment.activity, name, true, false));
        }
        builder.create().show();
      }
      else {
        fragment.activity.showToast(result[1], false);
      }
    }
    
    BattleTools.trackEvent("Click", "ManageMymobs", "ExportAll");
  }
}
