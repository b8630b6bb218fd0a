/*
 * Dialog button that reruns the failed export of fragment.editedName with exportMob's fourth flag
 * set instead of overwrite, then toasts the returned message.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class RenameListener implements DialogInterface.OnClickListener {
  private final MymobExportListener exportListener;
  
  RenameListener(final MymobExportListener listener) {
    exportListener = listener;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    final String[]  result = BattleTools.exportMob(exportListener.fragment.activity,
            exportListener.fragment.editedName, false, true);
    exportListener.fragment.activity.showToast(result[1], false);
  }
}
