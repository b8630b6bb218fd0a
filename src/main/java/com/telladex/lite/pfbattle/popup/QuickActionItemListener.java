/*
 * Callback receiving the position of the quick action item that was clicked.
 */
package com.telladex.lite.pfbattle.popup;

public interface QuickActionItemListener  {
	   void onActionSelected(int pos);

}
