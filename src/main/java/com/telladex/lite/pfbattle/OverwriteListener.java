/*
 * Dialog button that reruns the failed export of fragment.editedName with the overwrite flag set,
 * then toasts exportMob's message.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class OverwriteListener implements DialogInterface.OnClickListener {
  private final MymobExportListener exportListener;
  
  OverwriteListener(final MymobExportListener listener) {
    exportListener = listener;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The third argument is true and the fourth false, the reverse of RenameListener.
    final String[]  result = BattleTools.exportMob(exportListener.fragment.activity,
                        exportListener.fragment.editedName, true, false);
    exportListener.fragment.activity.showToast(result[1], false);
  }
}
