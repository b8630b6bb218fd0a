/*
 * Lists the user's stored monsters (mymobs) sorted by name, one row per key in the activity's
 * alterations preferences. Each row has rename, export, show and delete actions, and the screen
 * has import, export-all and delete-all buttons. The listeners hold this fragment and reach
 * straight into its package-visible state: the mymobs row maps, the adapter, the preferences,
 * their editor and the owning activity. That state is filled in onActivityCreated, so refreshList
 * and the listeners depend on it having run. The static renameMymob is shared by the editor and
 * export paths and keeps the preference key and database name in step.
 */
package com.telladex.lite.pfbattle;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telladex.lite.pfbattle.database.MonsterDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class ManageMymobsFragment extends android.support.v4.app.ListFragment {
  /**
   * Renames the mymob at position from prevName to newName. It returns true when the name is
   * unchanged or the rename succeeded. A name shorter than two characters is refused before
   * anything is written, and a name already used as a preference key is refused with a message. On
   * success the stored value moves to the new key, the database row is renamed, the row's NAME is
   * updated and a toast shows both names.
   */
  static boolean renameMymob(final ManageMymobsFragment manageMymobsFragment,
      final String prevName, String newName, int position, boolean displayToast) {
    boolean  result = true;
    
    // Same name: nothing is written, and there is no toast and no redraw.
    if (prevName.compareTo(newName) == 0) {
      return true;
    }
    
    if (newName.length() < 2) {
      manageMymobsFragment.activity.showMessageRes(R.string.dialog_battle_new_error_too_short, false);
      // Returns at once, so the adapter is not notified in this case.
      return false;
    }
    else if (manageMymobsFragment.prefs.contains(newName)) {
      manageMymobsFragment.activity.showMessageRes(R.string.dialog_battle_new_error_already_exist, false);
      result = false;
    }
    else {
      // We need to rename a mymob in the db
      final String       oldPrefs = manageMymobsFragment.prefs.getString(prevName, "");
      // The old value is read before removal so it can be stored again under the new key; for
      // example, key "Orc" becomes "Orc Chief" with the same value.
      manageMymobsFragment.prefsEditor.remove(prevName);
      manageMymobsFragment.prefsEditor.putString(newName, oldPrefs);
      manageMymobsFragment.prefsEditor.apply();
  
      final MonsterDatabase monDb = new MonsterDatabase(manageMymobsFragment.getActivity());
      monDb.renameMonster(prevName, newName);
      monDb.close();
    }

    if (result) {
      manageMymobsFragment.mymobs.get(position).put("NAME", newName);
      
      // Toast the result
      final String  msg = manageMymobsFragment.activity.getString(R.string.manage_battles_renamed, prevName, newName);
      manageMymobsFragment.activity.showToast(msg, true);
    }
    
    // Runs both on success and when the name already exists, so the row redraws either way.
    manageMymobsFragment.adapter.notifyDataSetChanged();
    
    return result;
  }
  
  private ListView  listView;

  private View.OnClickListener       exportAllListener = new MymobExportAllListener(this);
  
  // My own listeners
  View.OnClickListener       exportListener      = new MymobExportListener(this);
  View.OnClickListener       showListener        = new ShowBattleListener(this);
  View.OnClickListener       deleteListener      = new DeleteMymobListener(this);
  TextView.OnEditorActionListener  editorListener      = new RenameEditorListener(this);
  
  // My own private stuff
  private ArrayList<HashMap<String, String>>  items               = new ArrayList<HashMap<String, String>>();
  /**
   * Name typed in the row whose export was last clicked; the rename and overwrite dialog buttons
   * export under this name later.
   */
  String                                      editedName          = "";

  BattleMainActivity               activity;
  ArrayList<HashMap<String, String>>  mymobs;
  MymobAdapter                        adapter;
  SharedPreferences                    prefs;
  /**
   * Taken from the activity in onActivityCreated rather than created here; listeners call apply on
   * it after each change.
   */
  SharedPreferences.Editor              prefsEditor;
  
  public static ManageMymobsFragment newInstance() {
    return new ManageMymobsFragment();
  }
  
  /**
   * Rebuilds the rows from the preferences in key order. It does nothing until onActivityCreated
   * has created the adapter. The existing list object is cleared and refilled in place, so the
   * adapter keeps pointing at the same data.
   */
  public final void refreshList() {
    if (adapter != null) {
      mymobs.clear();
      
      // Copying into a TreeMap sorts the names, since getAll gives them in no set order.
      final Map<String, ?>  mymobsDetails = new TreeMap<String, Object>(prefs.getAll());
      HashMap<String, String>  tmp;
      
      for(String name:mymobsDetails.keySet()) {
        tmp = new HashMap<String, String>();
        tmp.put("NAME", name);
        tmp.put("NAME_SHOWN", name);
        // Each row starts with its delete confirmation hidden.
        tmp.put("DELETING", String.valueOf(false));
        mymobs.add(tmp);
      }

      adapter.notifyDataSetChanged();
    }
  }
  
  private View.OnClickListener       importListener      = new ImportMymobListener(this);
  private View.OnClickListener       deleteAllListener   = new DeleteAllMymobsListener(this);
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.manage_mymobs_fragment, container, false);
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    final View  view = getView();
    activity = (BattleMainActivity) getActivity();

    prefs = activity.alterationsPrefs;
    prefsEditor = activity.alterationsEditor;
    
    listView = (ListView) view.findViewById(android.R.id.list);
    // Lets the EditText and buttons inside each row take focus and clicks, rather than the row as
    // a whole.
    listView.setItemsCanFocus(true);
    
    // Fill the items with the stored mymobs names, sorted
    final Map<String, ?>               mymobsDetails = new TreeMap<String, Object>(prefs.getAll());
    ArrayList<HashMap<String, String>>  mymobsTmp = new ArrayList<HashMap<String, String>>();
    HashMap<String, String>            mobTmp;
   
    for(final String name:mymobsDetails.keySet()) {
      mobTmp = new HashMap<String, String>();
      mobTmp.put("NAME", name);
      mobTmp.put("NAME_SHOWN", name);
      mobTmp.put("DELETING", String.valueOf(false));
      mymobsTmp.add(mobTmp);
    }
    // This list object is the one shared by the adapter and the listeners; refreshList later
    // clears and refills it instead of replacing it.
    mymobs = mymobsTmp;
    
    // Create the adapter - FINALLY
    final String[]  from =
      new String[] { "NAME" };
    final int[]     to = new int[] {
          R.id.manage_mymobs_name
    };

    // Only NAME is bound through from and to; the adapter's getView also sets the name text and
    // the delete state itself.
    adapter = new MymobAdapter(this, getActivity(), mymobs, R.layout.manage_mymobs_list_child, from, to);

    listView.setAdapter(adapter);
    
    final Button  importButton = (Button) view.findViewById(R.id.manage_mymobs_import);
    importButton.setOnClickListener(importListener);
    final Button  exportAll = (Button) view.findViewById(R.id.manage_mymobs_export_all);
    exportAll.setOnClickListener(exportAllListener);
    final Button  deleteAll = (Button) view.findViewById(R.id.manage_mymobs_delete_all);
    deleteAll.setOnClickListener(deleteAllListener);
    
    // The action bar exists only from Honeycomb on, hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    BattleTools.trackScreen("/ManageMymobs");
  }
}
