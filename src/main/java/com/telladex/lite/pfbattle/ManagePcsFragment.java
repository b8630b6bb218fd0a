/*
 * Shows an editable table of player characters and NPCs read from the "pcs_list" preferences, with
 * buttons to add a row, save, and add every character to the battle. The stored form is one
 * preference per stat, each a semicolon-separated list aligned by index with NAME_LIST. parsePcs
 * turns these lists into one string map per character. Row listeners share the items list and
 * adapter through package-visible fields and take the row index from the widget's id. The use and
 * use-all listeners first call saveListener and then reread the preferences with parsePcs.
 */
package com.telladex.lite.pfbattle;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ManagePcsFragment extends android.support.v4.app.ListFragment {
  ////////////////////////////////////////////////////////////////////////////////////////
  //  MAIN UI elements
  ////////////////////////////////////////////////////////////////////////////////////////
  private ListView list;
  //////////////////////////////////////////////////////////////////////////////////////////////////
  //  Listeners
  //////////////////////////////////////////////////////////////////////////////////////////////////
  private View.OnClickListener addListener = new AddPcListener(this);
  /**
   * Package-visible so the use and use-all listeners can run a save before they reread the
   * preferences.
   */
  View.OnClickListener saveListener = new ManagePcsSaveListener(this);
  private View.OnClickListener useAllListener = new UseAllPcsListener(this);
  View.OnClickListener deleteListener = new DeletePcListener(this);
  View.OnClickListener useListener = new UsePcListener(this);
  View.OnFocusChangeListener focusListener = new PcNameFocusListener(this);
  CompoundButton.OnCheckedChangeListener checkedListener = new PcCheckedListener(this);

  //////////////////////////////////////////////////////////////////////////////////////////////////
  //  PRIVATE STUFF
  //////////////////////////////////////////////////////////////////////////////////////////////////
  private boolean ready = false;
  /**
   * One map per row with every stat kept as a string; row listeners edit these maps in place,
   * keyed by the widget's tag.
   */
  ArrayList<HashMap<String, String>>  items;
  
  PcListAdapter adapter;
  
  SharedPreferences prefs;

  public static ManagePcsFragment newInstance() {
    return new ManagePcsFragment();
  }
  
  /**
   * Builds one map per name in NAME_LIST and takes each stat from the same index in its own list.
   * When AC through WILL are missing, each defaults to one "0" per name, and IS_NPC defaults to
   * one "false" per name. A missing or empty NAME_LIST splits to a single empty string, so the
   * result then holds one row with an empty name.
   */
  static ArrayList<HashMap<String, String>> parsePcs(final SharedPreferences prefs) {
    // Fill the items with the preferences values;
    // Missing stat lists default to 0, missing NPC flags to false
    String                       zeroList = "";
    String                       falseList = "";
    
    ArrayList<HashMap<String, String>>  result = new ArrayList<HashMap<String, String>>();
    
    final String[] nameList = prefs.getString("NAME_LIST", "").split(";");
    // For three names this gives "0;0;0;" and "false;false;false;"; split drops the trailing empty
    // piece, leaving exactly three entries each.
    for(int i = 0, len = nameList.length; i < len; i++) {
      zeroList += "0;";
      falseList += false + ";";
    }
    final String[]  initList = prefs.getString("INIT_LIST", "").split(";");
    final String[]  hpList = prefs.getString("HP_LIST", "").split(";");
    final String[]  acList = prefs.getString("AC_LIST", zeroList).split(";");
    final String[]  acFlatList = prefs.getString("AC_FLAT_LIST", zeroList).split(";");
    final String[]  acTouchList = prefs.getString("AC_TOUCH_LIST", zeroList).split(";");
    final String[]  fortList = prefs.getString("FORT_LIST", zeroList).split(";");
    final String[]  refList = prefs.getString("REF_LIST", zeroList).split(";");
    final String[]  willList = prefs.getString("WILL_LIST", zeroList).split(";");
    final String[]  isNpcList = prefs.getString("IS_NPC_LIST", falseList).split(";");
    
    int  index = 0;
    // index moves in step with the name, so each stat list needs at least as many entries as
    // NAME_LIST.
    for(final String name:nameList) {
      HashMap<String, String>  tmp = new HashMap<String, String>();
      tmp.put("NAME", name);
      tmp.put("INIT", initList[index]);
      tmp.put("HP", hpList[index]);
      tmp.put("AC", acList[index]);
      tmp.put("AC_FLAT", acFlatList[index]);
      tmp.put("AC_TOUCH", acTouchList[index]);
      tmp.put("FORT", fortList[index]);
      tmp.put("REF", refList[index]);
      tmp.put("WILL", willList[index]);
      tmp.put("IS_NPC", isNpcList[index]);
      // Rows start with their delete confirmation hidden.
      tmp.put("DELETING", String.valueOf(false));
      
      result.add(tmp);
      
      index++;
    }

    return (result);
  }
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.manage_pcs, container, false);
  }  
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    final View  view = getView();
    // Private to the app; parsePcs rereads this same preferences object when the use buttons are
    // pressed.
    prefs = getActivity().getSharedPreferences("pcs_list", Context.MODE_PRIVATE);
    
    list = (ListView) view.findViewById(android.R.id.list);
    list.setItemsCanFocus(true);
    
    // A new list is built each time the activity is created; row listeners reach it through this
    // field, not through a copy.
    items = ManagePcsFragment.parsePcs(prefs);
    
    // Create the adapter - FINALLY
    final String[]  from =
      new String[] { "NAME", "INIT",
        "HP",
        "AC", "AC_FLAT", "AC_TOUCH",
        "FORT", "REF", "WILL" };
    final int[]     to = new int[] {
      R.id.manage_pcs_name,
        R.id.manage_pcs_init,
        R.id.manage_pcs_hp,
        R.id.manage_pcs_ac, R.id.manage_pcs_flat_footed, R.id.manage_pcs_touch,
        R.id.manage_pcs_fort, R.id.manage_pcs_ref, R.id.manage_pcs_will

    };
    
      // Binds the nine stat keys, in order, to the matching fields of each row layout.
      adapter = new PcListAdapter(this, getActivity(), items, R.layout.manage_pcs_list_child, from, to);

    list.setAdapter(adapter);
    
    final Button  addButton = (Button) view.findViewById(R.id.manage_pcs_add);
    addButton.setOnClickListener(addListener);

    final Button  saveButton = (Button) view.findViewById(R.id.manage_pcs_save);
    saveButton.setOnClickListener(saveListener);

    final Button  useAll = (Button) view.findViewById(R.id.manage_pcs_add_all);
    useAll.setOnClickListener(useAllListener);

    // The action bar exists only from Honeycomb on, hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    BattleTools.trackScreen("/ManagePCs");
  }
}
