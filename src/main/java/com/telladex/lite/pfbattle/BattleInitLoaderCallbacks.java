/*
 * Loader callbacks that fill a BattleInitFragment's battle from the whole monster table. Loader 0
 * queries the monster URI with no selection while the list shows its progress state. When the
 * cursor arrives, 20 randomly chosen rows are added to the battle, the list is shown and the
 * loader is destroyed. Both steps log how many milliseconds they took.
 */
package com.telladex.lite.pfbattle;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.telladex.lite.pfbattle.database.PFBattleProvider;

import java.util.Date;

final class BattleInitLoaderCallbacks implements LoaderManager.LoaderCallbacks {
  BattleInitLoaderCallbacks(BattleInitFragment fragment) {
    this.fragment = fragment;
  }

  final BattleInitFragment fragment;

  @SuppressWarnings("deprecation") @Override public Loader onCreateLoader(int id, android.os.Bundle args) {
    Loader loader;
    switch (id) {
      case 0:
        long start = new Date().getTime();
        fragment.setListShown(false);
        loader = new CursorLoader(fragment.getActivity(), PFBattleProvider.monsterUri, null, null, null,
            null);
        long end = new Date().getTime();
        Log.d("[PF BATTLE] BattleInitFragment ",
            "[PF BATTLE] BattleInitFragment onCreateLoader: " + (end - start));
        break;
      default:
        return null;
    }
    return loader;
  }

  @Override public void onLoadFinished(Loader loader, Object data) {
    Cursor cursor = ((Cursor) data);
    int nbRows = cursor.getCount();
    long start = new Date().getTime();
    for (int i = 0; i < 20; ++i) {
      // The index ranges from 0 to nbRows - 1; with 5 rows it is 0 to 4. Repeats are possible.
      cursor.moveToPosition((int) (Math.random() * nbRows));
      fragment.battle.add(cursor.getString(cursor.getColumnIndex("_id")),
          cursor.getString(cursor.getColumnIndex("MONSTER_NAME")), 1);
    }
    long end = new Date().getTime();
    Log.d("[PF BATTLE] BattleInitFragment ",
        "[PF BATTLE] BattleInitFragment onLoadFinished: " + (end - start));
    fragment.setListShown(true);
    // Destroying loader 0 stops a later cursor delivery from running this method again and adding
    // another 20 combatants.
    fragment.loaderManager.destroyLoader(0);
  }

  @Override public void onLoaderReset(Loader loader) {

  }
}
