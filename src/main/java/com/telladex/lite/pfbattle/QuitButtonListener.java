/*
 * Dialog click listener that finishes the activity held by its LicenseCheckCallback; it is the
 * quit button of the retry license dialog.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class QuitButtonListener implements DialogInterface.OnClickListener {
  QuitButtonListener(LicenseCheckCallback licenseCallback) {
    this.licenseCallback = licenseCallback;
  }

  final LicenseCheckCallback licenseCallback;

  @Override public void onClick(DialogInterface dialog, int which) {
    licenseCallback.activity.finish();
  }
}
