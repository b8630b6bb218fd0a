package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class DismissListener2 implements DialogInterface.OnClickListener {
  private final MymobExportListener exportListener;
  
  DismissListener2(final MymobExportListener listener) {
    exportListener = listener;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Only closes the dialog; nothing is exported.
    dialog.dismiss();
  }
}
