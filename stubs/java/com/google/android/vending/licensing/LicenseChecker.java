package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licensing library's checker, and for the licence server behind it (neither is
 * served by any registry). It always refuses: every check ends, on the main thread, in
 * callback.a(Policy.NOT_LICENSED). There is no key, setting or call that makes it allow.
 */
public class LicenseChecker {
  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Ignored; the real checker binds its service with it.
   */
  public LicenseChecker(Context context) {
  }

  /**
   * Starts a check; the answer is posted to the main thread, as a server's answer would come later.
   */
  public synchronized void a(final LicenseCheckerCallback callback) {
    handler.post(new Runnable() {
      @Override public void run() {
        callback.a(Policy.NOT_LICENSED);
      }
    });
  }
}
