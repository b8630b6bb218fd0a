/*
 * Dialog click listener that only dismisses its dialog, whichever button was pressed.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
  DismissListener(BattleMainActivity activity) {
    this.activity = activity;
  }

  final BattleMainActivity activity;

  @Override public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
