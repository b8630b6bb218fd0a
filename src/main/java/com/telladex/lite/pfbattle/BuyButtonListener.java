/*
 * Dialog click listener that finishes the activity held by its LicenseCheckCallback, whichever
 * button index it gets; it serves as the quit button of the unlicensed dialog.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class BuyButtonListener implements DialogInterface.OnClickListener {
  BuyButtonListener(LicenseCheckCallback licenseCallback) {
    this.licenseCallback = licenseCallback;
  }

  final LicenseCheckCallback licenseCallback;

  @Override public void onClick(DialogInterface dialog, int which) {
    licenseCallback.activity.finish();
  }
}
