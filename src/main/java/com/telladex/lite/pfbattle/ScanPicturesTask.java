/*
 * Background task that rebuilds the picture preferences from the files in the picture folder,
 * mapping an id derived from each file name to the file's absolute path.
 */
package com.telladex.lite.pfbattle;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

final class ScanPicturesTask extends AsyncTask {
  ScanPicturesTask(BattleMainActivity activity) {
    this.activity = activity;
  }

  final BattleMainActivity activity;

  @Override protected Object doInBackground(Object... params) {
    File dir =
        new File(Environment.getExternalStorageDirectory(), "PF_BATTLE/PICTURES/");
    dir.mkdirs();
    // The clear and the new entries are committed together by the single apply below, so entries
    // for deleted files do not survive the scan.
    activity.picturesEditor.clear();
    // listFiles returns null if the folder cannot be read: the map is then left empty.
    File[] files = dir.listFiles();
    for (File file : files == null ? new File[0] : files) {

      String fileName = file.getName();
      int index = fileName.lastIndexOf(".");
      if (index != -1) {
        fileName = fileName.substring(0, index);
      }
      // Example: "abc_12.png" loses its extension to become "abc_12", then the key "abc/12"; a
      // name with no dot or underscore is kept whole.
      String mobId = fileName.replaceFirst("_", "/");
      activity.picturesEditor.putString(mobId, file.getAbsolutePath());
    }
    activity.picturesEditor.apply();

    return null;
  }
}
