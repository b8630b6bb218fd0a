/*
 * Dialog click listener that saves the int it was built with, under its key, through the
 * activity's shared suggestionsEditor, then closes the dialog; apply writes the change to disk in
 * the background.
 */
package com.telladex.lite.pfbattle;

import android.content.DialogInterface;

final class SaveIntPreferenceListener implements DialogInterface.OnClickListener {
  SaveIntPreferenceListener(BattleMainActivity activity, String key, int value) {
    this.activity = activity;
    preferenceKey = key;
    preferenceValue = value;
  }

  final BattleMainActivity activity;
  private final String preferenceKey;
  private final int preferenceValue;

  @Override public void onClick(DialogInterface dialog, int which) {
    activity.suggestionsEditor.putInt(preferenceKey, preferenceValue);
    activity.suggestionsEditor.apply();
    dialog.dismiss();
  }
}
