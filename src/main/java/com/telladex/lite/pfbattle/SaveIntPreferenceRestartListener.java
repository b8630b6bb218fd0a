/*
 * Stores the given int under the given key through suggestionsEditor and dismisses the dialog,
 * like SaveIntPreferenceListener. It then opens the store page through BattleTools, using the
 * separate Activity passed in as context.
 */
package com.telladex.lite.pfbattle;

import android.app.Activity;
import android.content.DialogInterface;

final class SaveIntPreferenceRestartListener implements DialogInterface.OnClickListener {
  SaveIntPreferenceRestartListener(BattleMainActivity activity, String key, int value,
      Activity context) {
    this.activity = activity;
    preferenceKey = key;
    preferenceValue = value;
    this.context = context;
  }

  private final Activity context;
  final BattleMainActivity activity;
  private final String preferenceKey;
  private final int preferenceValue;

  @Override public void onClick(DialogInterface dialog, int which) {
    activity.suggestionsEditor.putInt(preferenceKey, preferenceValue);
    activity.suggestionsEditor.apply();
    dialog.dismiss();
    BattleTools.openStorePage(context);
  }
}
