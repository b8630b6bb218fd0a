/*
 * Dialog click listener that finishes the activity held by its LicenseCheckCallback; it is the
 * quit button of the license error dialog.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class QuitErrorListener implements DialogInterface.OnClickListener {
  QuitErrorListener(LicenseCheckCallback licenseCallback) {
    this.licenseCallback = licenseCallback;
  }

  final LicenseCheckCallback licenseCallback;

  @Override public void onClick(DialogInterface dialog, int which) {
    licenseCallback.activity.finish();
  }
}
