/*
 * Closes the export error dialog without exporting anything; MymobExportListener uses it as that
 * dialog's negative button.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class CancelMymobExportListener implements DialogInterface.OnClickListener {
  private final MymobExportListener exportListener;
  
  CancelMymobExportListener(final MymobExportListener listener) {
    exportListener = listener;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
