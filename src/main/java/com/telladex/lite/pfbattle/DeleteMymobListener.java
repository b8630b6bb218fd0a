/*
 * Handles a mymob row's delete button as a two-click action. The first click marks only this row
 * as showing delete. A second click on the same row removes the monster from the database, its
 * preference entry and the list.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import com.telladex.lite.pfbattle.database.MonsterDatabase;

import java.util.HashMap;

final class DeleteMymobListener implements View.OnClickListener {
  private final ManageMymobsFragment  fragment;
  
  DeleteMymobListener(final ManageMymobsFragment mymobsFragment) {
    fragment = mymobsFragment;
  }
  
  @Override
  public final void onClick(View v) {
    // The clicked button sits two levels below the row view, whose tag holds the MymobViewHolder
    // that MymobAdapter set up.
    final MymobViewHolder  holder = (MymobViewHolder) ((View)v.getParent().getParent()).getTag();
    final int              position = holder.position;
    String                 showDelete = fragment.mymobs.get(position).get("DELETING");
    boolean                deleting = Boolean.valueOf(showDelete);

    if (!deleting) {
      // If others rows had delete showing, reset them all
      for (HashMap<String, String> item:fragment.mymobs) {
        // Clearing every row first means at most one row waits for a confirming click.
        item.put("DELETING", String.valueOf(false));
      }
      
      // Mark the current row showing delete
      fragment.mymobs.get(position).put("DELETING", String.valueOf(true));
    }
    else {
      // Delete the row's monster
      final MonsterDatabase  monDb = new MonsterDatabase(fragment.activity);
      monDb.deleteMonster(fragment.mymobs.get(position).get("NAME"));
      monDb.close();

      // The name is read again here before the row is removed on the next step, so the preference
      // key goes first.
      fragment.prefsEditor.remove(fragment.mymobs.get(position).get("NAME"));
      fragment.prefsEditor.apply();
      fragment.mymobs.remove(position);
    }
    
    fragment.adapter.notifyDataSetChanged();
  }
}
