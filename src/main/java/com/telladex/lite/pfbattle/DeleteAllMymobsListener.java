package com.telladex.lite.pfbattle;

import android.view.View;

import com.telladex.lite.pfbattle.database.MonsterDatabase;

import java.util.Map;

final class DeleteAllMymobsListener implements View.OnClickListener {
  private final ManageMymobsFragment  fragment;
  
  DeleteAllMymobsListener(final ManageMymobsFragment mymobsFragment) {
    fragment = mymobsFragment;
  }
  
  @Override
  public final void onClick(View v) {
    final MonsterDatabase        monDb = new MonsterDatabase(fragment.activity);
    // The key set is read before clear(), since it drives which database rows are deleted.
    final Map<String, ?>         mymobsDetails = fragment.prefs.getAll();
    
    // Remove stored monsters from DB
    for(final String name:mymobsDetails.keySet()) {
      monDb.deleteMonster(name);
    }
    monDb.close();

    // Clear the prefs
    fragment.prefsEditor.clear();
    fragment.prefsEditor.apply();

    // Empty the list
    fragment.mymobs.clear();
    
    // Signal the adapter that the data has changed completely
    fragment.adapter.notifyDataSetChanged();
  }
}
