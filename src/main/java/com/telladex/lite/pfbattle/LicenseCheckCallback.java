/*
 * License checker callback that reports failures to the user with dialogs built on dialogActivity,
 * checking first whether the main activity is finishing. A Policy.RETRY reason offers retry or
 * quit, and any other reason offers buy or quit. An error code offers retry or quit, with the code
 * in the message. Every dialog is non-cancelable, so the user must press one of its buttons.
 */
package com.telladex.lite.pfbattle;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

final class LicenseCheckCallback implements LicenseCheckerCallback {
  public LicenseCheckCallback(BattleMainActivity activity, Activity dialogActivity) {
    this.activity = activity;
    this.dialogActivity = dialogActivity;
  }

  final BattleMainActivity activity;

  public Activity dialogActivity;

  @Override public void a() {
    if (activity.isFinishing()) {

    }
  }


  @Override public void a(final int reason) {
    if (activity.isFinishing()) {
      // Don't update UI if Activity is finishing.
      return;
    }
    AlertDialog dialog;
    // The retry button passes the activity's licenseCallback back to licenseChecker.a; the quit
    // button finishes the activity.
    if (reason == Policy.RETRY) {
      dialog = new AlertDialog.Builder(dialogActivity)
          .setTitle(R.string.unlicensed_dialog_title)
          .setMessage(R.string.unlicensed_dialog_retry_body)
          .setCancelable(false)
          .setPositiveButton(R.string.retry_button, new RetryLicenseListener(this))
          .setNegativeButton(R.string.quit_button, new QuitButtonListener(this))
          .create();
    } else {
      dialog = new AlertDialog.Builder(dialogActivity)
          .setTitle(R.string.unlicensed_dialog_title)
          .setMessage(R.string.unlicensed_dialog_body)
          .setCancelable(false)
          .setPositiveButton(R.string.buy_button, new UnlicensedBuyListener(this))
          .setNegativeButton(R.string.quit_button, new BuyButtonListener(this))
          .create();
    }

    dialog.show();
  }

  @Override public void b(int errorCode) {
    if (activity.isFinishing()) {
      // Don't update UI if Activity is finishing.
      return;
    }
    // The application_error string is used as a format pattern, and errorCode fills its
    // placeholder.
    String result = String.format(activity.getString(R.string.application_error), errorCode);

    AlertDialog dialog = new AlertDialog.Builder(dialogActivity)
        .setTitle(R.string.unlicensed_dialog_title)
        .setMessage(result)
        .setCancelable(false)
        .setPositiveButton(R.string.retry_button, new RetryErrorListener(this))
        .setNegativeButton(R.string.quit_button, new QuitErrorListener(this))
        .create();

    dialog.show();
  }
}
