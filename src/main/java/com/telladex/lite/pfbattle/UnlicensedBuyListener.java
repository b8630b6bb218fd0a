package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

/**
 * Opens the store page from the unlicensed dialog and ends the activity, as its quit button does.
 */
final class UnlicensedBuyListener implements DialogInterface.OnClickListener {
  UnlicensedBuyListener(LicenseCheckCallback licenseCallback) {
    this.licenseCallback = licenseCallback;
  }

  final LicenseCheckCallback licenseCallback;

  @Override public void onClick(DialogInterface dialog, int which) {
    BattleTools.openStorePage(licenseCallback.activity);
    // The store is opened first, while the activity is still running, and the activity then ends
    // whatever the store call did.
    licenseCallback.activity.finish();
  }
}
