/*
 * Dialog click listener that stores the int 3 under its key through the activity's
 * suggestionsEditor, whatever button was pressed, then dismisses the dialog.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class SavePreferenceListener implements DialogInterface.OnClickListener {
  SavePreferenceListener(BattleMainActivity activity, String key) {
    this.activity = activity;
    preferenceKey = key;
  }

  final BattleMainActivity activity;
  private final String preferenceKey;

  @Override public void onClick(DialogInterface dialog, int which) {
    activity.suggestionsEditor.putInt(preferenceKey, 3);
    activity.suggestionsEditor.apply();
    dialog.dismiss();
  }
}
