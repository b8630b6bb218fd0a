package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's result callback (the library is served by no registry).
 * Written from its caller, LicenseCheckCallback: a() the check allowed, a(int reason) the check
 * refused, b(int errorCode) the check could not be made.
 */
public interface LicenseCheckerCallback {
  void a();

  void a(int reason);

  void b(int errorCode);
}
