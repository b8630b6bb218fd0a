/*
 * Background task that makes sure the picture folder exists on external storage. It then goes
 * through every name-to-path entry in the activity's picture preferences and passes each file
 * still present to BattleTools.importFile.
 */
package com.telladex.lite.pfbattle;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Map;

final class ClearStalePicturesTask extends AsyncTask {
  ClearStalePicturesTask(BattleMainActivity activity) {
    this.activity = activity;
  }

  final BattleMainActivity activity;

  @Override protected Object doInBackground(Object... params) {

    File pictureDir =
        new File(Environment.getExternalStorageDirectory(), "PF_BATTLE/PICTURES/");
    pictureDir.mkdirs();

    Log.d("[PF BATTLE] BattleMainActivity", "old check");
    Map<String, ?> pictures = activity.picturesPrefs.getAll();
    for (String name : pictures.keySet()) {
      // Values are cast to String, as ScanPicturesTask stores them; entries whose file is gone are
      // skipped and left in the preferences.
      String fileName = (String) pictures.get(name);
      File picture = new File(fileName);
      Log.d("[PF BATTLE] BattleMainActivity", "name=" + name);
      if (picture.exists()) {
        BattleTools.importFile(picture);
      }
    }
    return null;
  }
}
