package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

/**
 * Rename or Overwrite button of an Export All error dialog: exports that one mymob again with the
 * given flags.
 */
final class MymobExportAllRetryListener implements DialogInterface.OnClickListener {
  private final BattleMainActivity  activity;
  private final String              name;
  private final boolean             overwrite;
  private final boolean             rename;
  
  MymobExportAllRetryListener(final BattleMainActivity activity, final String name,
      final boolean overwrite, final boolean rename) {
    this.activity = activity;
    this.name = name;
    this.overwrite = overwrite;
    this.rename = rename;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    final String[]  result = BattleTools.exportMob(activity, name, overwrite, rename);
    activity.showToast(result[1], false);
  }
}
