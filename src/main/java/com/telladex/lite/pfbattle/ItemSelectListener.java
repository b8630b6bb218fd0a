/*
 * Dialog list listener: it resets the activity's selectedIndex to -1, loads the battle named at
 * the clicked position of battleNameAdapter, then closes the dialog.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class ItemSelectListener implements DialogInterface.OnClickListener {
  ItemSelectListener(BattleMainActivity activity) {
    this.activity = activity;
  }

  final BattleMainActivity activity;

  @Override public void onClick(DialogInterface dialog, int which) {
    activity.selectedIndex = -1;
    String battleName = activity.battleNameAdapter.getItem(which);
    activity.loadBattle(battleName);
    dialog.dismiss();
  }
}
