package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's policy constants (the library is served by no registry).
 * RETRY asks for a new check; NOT_LICENSED is the refusal reason the stand-in checker gives.
 */
public interface Policy {
  int NOT_LICENSED = 0x0231;

  int RETRY = 0x0123;
}
