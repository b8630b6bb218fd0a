/*
 * Shows a searchable list of monsters read through a CursorLoader on the provider's monster filter
 * URI, and lets the user add one to the current battle. The query arguments come from the search
 * box text, three saved search preferences and the three bestiary check boxes. A change to the
 * text or to a check box restarts loader 0, so onCreateLoader rebuilds the arguments.
 * onActivityCreated wires the views, adapter and preferences, and must have run before the first
 * load because onCreateLoader reads them. Tapping a row creates a combatant with no template and
 * hands it to BattleMainActivity; showTemplateDialog instead offers the template choices.
 */
package com.telladex.lite.pfbattle;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telladex.lite.pfbattle.database.PFBattleProvider;

@SuppressWarnings("deprecation") public final class AddMonstersFragment extends ListFragment
    implements LoaderManager.LoaderCallbacks, TextWatcher {

  /**
   * Row id and name of the monster whose template dialog is open, written by showTemplateDialog
   * before the dialog is shown.
   */
  String selectedMonsterId;
  String selectedMonsterName;
  SimpleCursorAdapter monsterAdapter;
  ListView listView;

  View.OnClickListener clickListener = new AlterationDeleteListener(this);
  private LoaderManager loaderManager;

  /**
   * Becomes true on the first onActivityCreated, so the forced assignBattle call happens only once
   * per instance.
   */
  private boolean initialized = false;
  TextView searchBox;
  /**
   * Current search box text; it starts empty and is always passed as the first query argument.
   */
  private String searchText = "";
  private SharedPreferences searchPrefs;
  private CheckBox bestiary1Box;
  private CheckBox bestiary2Box;
  private CheckBox bestiary3Box;

  public AddMonstersFragment() {
    setRetainInstance(false);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.add_monsters, container, false);
    // Give the custom containers the ids the list fragment looks up internally
    view.findViewById(R.id.progressContainer).setId(16711682);
    view.findViewById(R.id.internalEmpty).setId(16711681);
    view.findViewById(R.id.listContainer).setId(16711683);
    return view;
  }

  private SimpleCursorAdapter.ViewBinder selectionListener = new AddMonsterViewBinder(this);

  /**
   * Static helper given the fragment and an adapter position. It reads the row's _id and
   * MONSTER_NAME from the cursor and keeps them on the fragment, then opens a list dialog of every
   * MonsterTemplate value; the item and cancel clicks go to listeners that hold the fragment.
   */
  static void showTemplateDialog(AddMonstersFragment fragment, int position) {
    Cursor cursor = (Cursor) fragment.monsterAdapter.getItem(position);
    fragment.selectedMonsterId = cursor.getString(cursor.getColumnIndex("_id"));
    fragment.selectedMonsterName = cursor.getString(cursor.getColumnIndex("MONSTER_NAME"));
    ArrayAdapter<MonsterTemplate> templates = new ArrayAdapter<>(fragment.getActivity(),
        android.R.layout.simple_list_item_1, android.R.id.text1, MonsterTemplate.values());
    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
    builder.setTitle(R.string.dialog_choose_template);
    builder.setAdapter(templates, new AddMonsterListener(fragment));
    builder.setNegativeButton(R.string.dialog_cancel, new TemplateCancelListener(fragment));
    builder.create().show();
  }

  @SuppressWarnings("deprecation") @Override
  public Loader onCreateLoader(int id, Bundle args0) {
    // The list switches to its progress state only while the fragment is resumed; the first call,
    // made from initLoader in onActivityCreated, comes before the fragment resumes and leaves the
    // list as it is.
    if (isResumed()) {
      setListShown(false);
    }
    Uri baseUri = com.telladex.lite.pfbattle.database.PFBattleProvider.monsterFilterUri;
    // Five selection arguments in a fixed order: search text, environment, CR, bestiary list and
    // alignment. Each preference defaults to the empty string when it was never saved.
    String[] args = new String[5];
    args[0] = searchText;
    args[1] = searchPrefs.getString("KEY_ENVIRONMENT", "");
    args[2] = searchPrefs.getString("KEY_CR", "");

    // Collects the unchecked bestiaries, each followed by a semicolon: with only the first box
    // checked the value is "Bestiary2;Bestiary3;", and with all three checked it stays empty.
    String bestiaries = "";
    if (!bestiary1Box.isChecked()) {
      bestiaries += "Bestiary1;";
    }
    if (!bestiary2Box.isChecked()) {
      bestiaries += "Bestiary2;";
    }
    if (!bestiary3Box.isChecked()) {
      bestiaries += "Bestiary3;";
    }
    args[3] = bestiaries;
    args[4] = searchPrefs.getString("KEY_ALIGN", "");
    // Without an attached activity there is no context for the loader, so null is returned
    // instead.
    if (getActivity() != null) {
      // Now create and return a CursorLoader that will take care of
      // creating a Cursor for the data being displayed.
      return new CursorLoader(getActivity(), baseUri, null, null, args, null);
    }
    return null;
  }

  Battle battle;

  public void setBattle(Battle battle) {
    assignBattle(battle, false);
  }

  @SuppressWarnings("deprecation") private void assignBattle(Battle value,
      boolean forceUpdate) {
    // Stores the battle only when it is a different object or the call is forced;
    // onActivityCreated forces it once with the battle already held.
    if (value != battle || forceUpdate) {
      battle = value;
      if (!initialized || value == null) {
        return;
      }
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @SuppressWarnings("deprecation") @Override public void onLoadFinished(Loader loader,
      Object data) {
    Cursor cursor = (Cursor) data;
    // swapCursor does not close the previous cursor, because the loader owns and closes the
    // cursors it delivers.
    monsterAdapter.swapCursor(cursor);
    // The list should now be shown.
    setListShown(true);

    if (listView != null) {
      // The task with position 0 is posted to the list's queue, so it runs later on the UI thread
      // rather than inside this callback.
      listView.post(new ScrollToPositionTask(this, 0));
    }
  }

  @Override public void onLoaderReset(Loader loader) {
    // Drops the adapter's reference before the loader closes its cursor, so the list never reads a
    // closed cursor.
    monsterAdapter.swapCursor(null);

  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override public void afterTextChanged(Editable s) {
    // Every edit restarts loader 0, discarding the running query and building a new one with this
    // text.
    searchText = s.toString();
    loaderManager.restartLoader(0, null, this);
  }

  /**
   * Reruns the query with the current text, preferences and check boxes, which onCreateLoader
   * reads afresh each time.
   */
  public void restartLoader() {
    loaderManager.restartLoader(0, null, this);
  }

  private AdapterView.OnItemLongClickListener longClickListener =
      new MonsterItemLongClickListener(this);

  @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    View view = getView();

    setHasOptionsMenu(true);
    listView = (ListView) view.findViewById(android.R.id.list);

    searchBox = (EditText) view.findViewById(R.id.searchAddMonsters);

    bestiary1Box = (CheckBox) view.findViewById(R.id.chkBestiary1);
    bestiary2Box = (CheckBox) view.findViewById(R.id.chkBestiary2);
    bestiary3Box = (CheckBox) view.findViewById(R.id.chkBestiary3);

    ImageButton clearSearch = (ImageButton) view.findViewById(R.id.addMonstersClear);
    clearSearch.setOnClickListener(new SearchClearListener(this));

    listView.setOnItemLongClickListener(longClickListener);

    loaderManager = getLoaderManager();

    // Create an empty adapter we will use to display the loaded data.
    // We pass null for the cursor, then update it in
    // onLoadFinished()
    monsterAdapter = new SimpleCursorAdapter(getActivity(),
        R.layout.add_monsters_list_child, null, new String[] {
        "MONSTER_NAME", "MONSTER_CR", "MONSTER_ALIGNMENT", "MONSTER_TREASURE",
        "MONSTER_ENVIRONMENT", "MONSTER_FLAVORTEXT", "MONSTER_NAME"
    }, new int[] {
        R.id.text_name, R.id.text_cr, R.id.text_alignment, R.id.text_treasure,
        R.id.text_environment, R.id.text_flavor, R.id.add_monster_template
    }, SimpleCursorAdapter.FLAG_AUTO_REQUERY);

    // The binder is handed each column and view pair, including the second MONSTER_NAME column,
    // which is mapped to the template view.
    monsterAdapter.setViewBinder(selectionListener);
    setListAdapter(monsterAdapter);
    // Registered only after loaderManager and the adapter are set, because afterTextChanged
    // restarts the loader at once.
    searchBox.addTextChangedListener(this);

    if (!initialized) {
      initialized = true;
      assignBattle(battle, true);
    }

    // Must be read before initLoader below, because onCreateLoader is called from there and reads
    // these preferences.
    searchPrefs = getActivity().getSharedPreferences("search_settings", Context.MODE_PRIVATE);

    loaderManager.initLoader(0, null, this);
    // getActionBar exists only from Honeycomb on, hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    BattleTools.trackScreen("/AddMonster");
  }

  public void onClickCheckBestiary(View view) {
    loaderManager.restartLoader(0, null, this);
  }

  /**
   * Needs a battle set through setBattle and a BattleMainActivity host. The new combatant gets
   * MonsterTemplate.None, is shown in the activity's miniature details, and the monster id is
   * tracked as an event.
   */
  @Override public void onListItemClick(ListView l, View v, int position, long rowId) {
    Cursor cursor = (Cursor) monsterAdapter.getItem(position);
    String id = cursor.getString(cursor.getColumnIndex("_id"));
    String name = cursor.getString(cursor.getColumnIndex("MONSTER_NAME"));
    BattleParticipant participant =
        battle.createCombatant(id, name, MonsterTemplate.None);
    BattleMainActivity mainActivity = (BattleMainActivity) getActivity();
    mainActivity.showMiniatureDetails(participant);

    BattleTools.trackEvent("Click", "Add Monster", id);
  }
}
