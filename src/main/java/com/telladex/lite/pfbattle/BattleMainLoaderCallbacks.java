/*
 * Loader callbacks that run the monster query for BattleMainActivity while showing its database
 * progress. The progress is hidden once the cursor arrives; the cursor's rows are not read here.
 */
package com.telladex.lite.pfbattle;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.telladex.lite.pfbattle.database.PFBattleProvider;

final class BattleMainLoaderCallbacks implements LoaderManager.LoaderCallbacks {
  BattleMainLoaderCallbacks(BattleMainActivity activity) {
    this.activity = activity;
  }

  final BattleMainActivity activity;

  @SuppressWarnings("deprecation") @Override public Loader onCreateLoader(int id, android.os.Bundle args) {
    Loader loader;
    switch (id) {
      case 0:
        // The progress and the about dialog are shown as soon as loader 0 is created, before any
        // data is loaded.
        activity.showDatabaseProgress();
        activity.showAboutDialog();
        loader = new CursorLoader(activity.getApplicationContext(),
            PFBattleProvider.monsterUri, null, null, null, null);
        break;
      default:
        return null;
    }
    return loader;
  }

  @Override public void onLoadFinished(Loader loader, Object data) {
    activity.hideDatabaseProgress();
  }

  @Override public void onLoaderReset(Loader loader) {

  }
}
