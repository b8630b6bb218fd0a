/*
 * Retry button of the license error dialog: it passes the main activity's licenseCallback to that
 * activity's licenseChecker.a, whichever button index arrives.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class RetryErrorListener implements DialogInterface.OnClickListener {
  RetryErrorListener(LicenseCheckCallback licenseCallback) {
    this.licenseCallback = licenseCallback;
  }

  final LicenseCheckCallback licenseCallback;

  @Override public void onClick(DialogInterface dialog, int which) {
    licenseCallback.activity.licenseChecker.a(licenseCallback.activity.licenseCallback);
  }
}
