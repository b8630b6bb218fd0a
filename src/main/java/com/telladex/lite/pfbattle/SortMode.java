/*
 * Lists the two sort modes, Details_Alteration and Rate.
 */
package com.telladex.lite.pfbattle;

public enum SortMode {
  Details_Alteration,
  Rate;
}
