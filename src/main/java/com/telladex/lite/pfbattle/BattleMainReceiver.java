/*
 * Broadcast receiver constructed with the BattleMainActivity it belongs to, which is kept in a
 * final field.
 */
package com.telladex.lite.pfbattle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BattleMainReceiver extends BroadcastReceiver {
  BattleMainReceiver(BattleMainActivity activity) {
    this.activity = activity;
  }

  final BattleMainActivity activity;

  @Override public void onReceive(Context context, Intent intent) {
  }
}
