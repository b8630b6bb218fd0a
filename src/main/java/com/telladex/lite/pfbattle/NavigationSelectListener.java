/*
 * Action bar navigation listener: picking a position resets selectedIndex to -1, loads the battle
 * named at that position in battleNameAdapter and reports the event as handled.
 */
package com.telladex.lite.pfbattle;

import android.app.ActionBar;

final class NavigationSelectListener implements ActionBar.OnNavigationListener {
  NavigationSelectListener(BattleMainActivity activity) {
    this.activity = activity;
  }

  final BattleMainActivity activity;

  @Override public boolean onNavigationItemSelected(int itemPosition, long itemId) {
    activity.selectedIndex = -1;
    String battleName = activity.battleNameAdapter.getItem(itemPosition);
    activity.loadBattle(battleName);
    return true;
  }
}
