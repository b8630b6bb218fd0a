/*
 * Holds the current battle, swaps the fragments shown in the main frame, and passes layout clicks,
 * menu items and dialogs on to them. Battles are kept as JSON in the "battle_list" preferences and
 * listed by name, sorted, in battleNameAdapter. loadBattle, addBattle and deleteBattle keep
 * battle, that adapter and the action bar in step, and each new current battle opens on its
 * initiative list. showScreen empties the back stack before replacing the frame.
 * onBackStackChanged restores the state of entries pushed elsewhere through the states list, and
 * onBackPressed falls back on mainState and detailsReturnState once the stack is empty.
 */
package com.telladex.lite.pfbattle;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * The launcher activity: holds the current battle and joins the screens. mainState tells which
 * screen is on top (0 the initiative list, 1 the miniatures, 2 the details, 3 a manage screen,
 * 100 the add-monsters list, and the fragments' own 4, 5, 6, 7 and 10); back returns to the
 * screen below with its state.
 */
public class BattleMainActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {
    /**
     * The request code that onActivityResult checks to tell the picture picker's answer apart from
     * other results.
     */
    private static final int REQUEST_PICTURE = 1;

    /**
     * Null only briefly, inside deleteBattle; every screen is handed this same object.
     */
    public Battle battle;
    public ArrayAdapter<String> battleNameAdapter;
    public int mainState;
    /**
     * Position of the combatant opened from the miniatures, or -1 for none; it is reset to -1
     * whenever the current battle changes.
     */
    public int selectedIndex = -1;

    /**
     * Maps a display name such as "My/Goblin" to the absolute path of its picture file, as
     * onActivityResult writes it.
     */
    public SharedPreferences picturesPrefs;
    public SharedPreferences.Editor picturesEditor;
    private SharedPreferences suggestionsPrefs;
    public SharedPreferences.Editor suggestionsEditor;
    /**
     * Opened with MODE_MULTI_PROCESS, so that it can also be read from another process of the app.
     */
    public SharedPreferences alterationsPrefs;
    public SharedPreferences.Editor alterationsEditor;

    LicenseChecker licenseChecker;
    LicenseCheckCallback licenseCallback;

    ManageBattlesFragment manageBattlesFragment;
    ManageMymobsFragment manageMymobsFragment;
    private BattleInitFragment initFragment;
    private BattleMiniaturesFragment miniaturesFragment;
    private AddMonstersFragment addMonstersFragment;
    private MonsterDetailsFragment detailsFragment;

    private BattleMainReceiver receiver;
    private ProgressDialog databaseProgress;
    private String pictureName;

    // The state under each back stack entry, and the state of the screen now shown.
    private final ArrayList<Integer> states = new ArrayList<Integer>();
    private int shownState;
    // The screen the details were opened from.
    private int detailsReturnState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Added before any screen is shown, so that every back stack change updates the states
        // list.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        picturesPrefs = getSharedPreferences("pictures", MODE_PRIVATE);
        picturesEditor = picturesPrefs.edit();
        suggestionsPrefs = getSharedPreferences("suggestions", MODE_PRIVATE);
        suggestionsEditor = suggestionsPrefs.edit();
        alterationsPrefs = getSharedPreferences("alterations_new", MODE_MULTI_PROCESS);
        alterationsEditor = alterationsPrefs.edit();

        licenseChecker = new LicenseChecker(this);
        licenseCallback = new LicenseCheckCallback(this, this);
        // The callback object is kept in a field so that it stays reachable for the whole life of
        // the activity.
        licenseChecker.a(licenseCallback);

        receiver = new BattleMainReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        // Media-mounted broadcasts carry a file: data URI, and an IntentFilter with no data scheme
        // never matches them.
        filter.addDataScheme("file");
        registerReceiver(receiver, filter);
        new ScanPicturesTask(this).execute();
        new ClearStalePicturesTask(this).execute();

        battleNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        refreshBattleList();
        // From Honeycomb on, the action-bar list picks the battle; older devices get a one-time
        // chooser dialog, and only when there is more than one battle to choose from.
        if (BattleTools.isHoneycombOrLater()) {
            ActionBar bar = getActionBar();
            bar.setDisplayShowTitleEnabled(false);
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            bar.setListNavigationCallbacks(battleNameAdapter, new NavigationSelectListener(this));
        } else if (battleNameAdapter.getCount() > 1) {
            new AlertDialog.Builder(this).setTitle(R.string.battle_choose)
                    .setAdapter(battleNameAdapter, new ItemSelectListener(this))
                    .setNegativeButton(R.string.dialog_cancel, new DismissListener(this)).show();
        }
        // The first saved battle is loaded; on a first start one empty battle is created.
        if (battleNameAdapter.isEmpty()) {
            // On a first start there is no saved battle, so one is created under the default name
            // and made current.
            addBattle(getString(R.string.battle_first_name));
        } else {
            loadBattle(battleNameAdapter.getItem(0));
        }
        startLoading();
        showSuggestion(SortMode.Rate);
    }

    @Override
    protected void onDestroy() {
        // Matches registerReceiver in onCreate. The progress dialog is dismissed before the
        // activity goes away, because a dialog still showing then is reported as a leaked window.
        unregisterReceiver(receiver);
        hideDatabaseProgress();
        super.onDestroy();
    }

    public SharedPreferences getBattleListPrefs() {
        return getSharedPreferences("battle_list", MODE_PRIVATE);
    }

    public SharedPreferences.Editor getBattleListEditor() {
        // Each call returns a new editor, so the caller has to commit or apply on that same
        // editor.
        return getBattleListPrefs().edit();
    }

    /**
     * Reads the saved battle names again into the adapter and the action-bar list.
     */
    public void refreshBattleList() {
        // The adapter is told of the change once, after all the adds, instead of once for each
        // name.
        battleNameAdapter.setNotifyOnChange(false);
        battleNameAdapter.clear();
        // The TreeMap sorts the saved names, so the list is alphabetical and item 0 is the battle
        // that is loaded first.
        for (String name : new TreeMap<String, Object>(getBattleListPrefs().getAll()).keySet()) {
            battleNameAdapter.add(name);
        }
        battleNameAdapter.notifyDataSetChanged();
        // The current battle is selected again only when its name is still in the list, since
        // getPosition gives -1 for a name that was removed.
        if (BattleTools.isHoneycombOrLater() && battle != null
                && battleNameAdapter.getPosition(battle.getBattleName()) >= 0) {
            getActionBar().setSelectedNavigationItem(battleNameAdapter.getPosition(battle.getBattleName()));
        }
    }

    /**
     * Makes the saved battle of that name the current one and shows its initiative list.
     */
    public void loadBattle(String name) {
        // Choosing the battle already shown keeps its screen as it is, so reselecting it in the
        // action-bar list does nothing.
        if (battle != null && name.equals(battle.getBattleName())) {
            return;
        }
        // A missing entry gives a null string, and jsonToBattle turns that into an empty battle
        // instead of failing.
        Battle next = BattleTools.jsonToBattle(getBattleListPrefs().getString(name, null));
        next.attach(this, name);
        battle = next;
        if (BattleTools.isHoneycombOrLater()) {
            getActionBar().setSelectedNavigationItem(battleNameAdapter.getPosition(name));
        } else {
            setTitle(name);
        }
        showHome();
    }

    public void addBattle(String name) {
        // Names of 0 or 1 characters are refused ("A" fails, "Ab" passes), and so is a name
        // already saved.
        if (name.length() < 2) {
            showMessageRes(R.string.dialog_battle_new_error_too_short, false);
        } else if (getBattleListPrefs().contains(name)) {
            showMessageRes(R.string.dialog_battle_new_error_already_exist, false);
        } else {
            new Battle().attach(this, name);
            refreshBattleList();
            // The new battle has no combatants yet, so no earlier selection can still apply to it.
            selectedIndex = -1;
            loadBattle(name);
        }
    }

    /**
     * Deletes the saved battle; deleting the current one makes another current, or a new empty
     * one when none is left.
     */
    public boolean deleteBattle(String name) {
        if (!getBattleListPrefs().contains(name)) {
            return false;
        }
        // commit writes at once, so refreshBattleList reads the list without the deleted name.
        getBattleListEditor().remove(name).commit();
        refreshBattleList();
        if (name.equals(battle.getBattleName())) {
            // battle is cleared first because a recreated default battle may have the same name as
            // the deleted one; otherwise the name check in loadBattle would keep the deleted
            // object.
            battle = null;
            selectedIndex = -1;
            if (battleNameAdapter.isEmpty()) {
                addBattle(getString(R.string.battle_first_name));
            } else {
                loadBattle(battleNameAdapter.getItem(0));
            }
        }
        return true;
    }

    public void addMonstersFromMaps(ArrayList<HashMap<String, String>> list) {
        for (HashMap<String, String> map : list) {
            battle.addFromMap(map);
        }
    }

    public void setInitiative(int index, int init) {
        battle.setInitiative(index, init);
    }

    /**
     * Runs loader 0 again, which fills the monster database and shows its progress.
     */
    public void startLoading() {
        // restartLoader drops any loader 0 already running and starts a new one, so a second call
        // begins the loading again.
        getSupportLoaderManager().restartLoader(0, null, new BattleMainLoaderCallbacks(this));
    }

    public void showDatabaseProgress() {
        // At most one progress dialog is shown; hideDatabaseProgress clears the field, so the next
        // call makes a new one.
        if (databaseProgress == null) {
            databaseProgress = ProgressDialog.show(this, null, getString(R.string.database_progress), true);
        }
    }

    public void hideDatabaseProgress() {
        if (databaseProgress != null) {
            databaseProgress.dismiss();
            databaseProgress = null;
        }
    }

    // Screens ------------------------------------------------------------------------------------

    /**
     * Replaces the main frame with a screen that has no screen below it in the back stack.
     */
    private void showScreen(Fragment fragment, String tag, int state) {
        FragmentManager manager = getSupportFragmentManager();
        // The states list is cleared before the pop. The pop runs later and then calls
        // onBackStackChanged with a count of 0, and an empty list keeps it from putting an older
        // state back over the new one.
        states.clear();
        mainState = state;
        shownState = state;
        if (manager.getBackStackEntryCount() > 0) manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Both manage references are cleared on each switch; callers that show a manage screen set
        // theirs again after this call.
        manageBattlesFragment = null;
        manageMymobsFragment = null;
        manager.beginTransaction().replace(R.id.frame_main, fragment, tag).commit();
    }

    private void showHome() {
        initFragment = new BattleInitFragment();
        initFragment.setBattle(battle);
        showScreen(initFragment, "TAG_BATTLE_INIT_FRAGMENT", 0);
    }

    private void showMiniatures() {
        miniaturesFragment = new BattleMiniaturesFragment();
        miniaturesFragment.battle = battle;
        showScreen(miniaturesFragment, "TAG_BATTLE_MINIATURES_FRAGMENT", 1);
    }

    public void showAddMonsters() {
        addMonstersFragment = new AddMonstersFragment();
        addMonstersFragment.setBattle(battle);
        showScreen(addMonstersFragment, "TAG_ADD_MONSTERS_FRAGMENT", 100);
    }

    /**
     * Shows a combatant's details; one that is not in the battle is shown read-only.
     */
    public void showMiniatureDetails(BattleParticipant participant) {
        // Remembers the screen the details were opened from, for example 1 from the miniatures, so
        // that back can return there.
        detailsReturnState = mainState;
        detailsFragment = new MonsterDetailsFragment();
        // A participant that is not among the combatants, such as a monster from the add list, is
        // shown read-only.
        detailsFragment.readOnly = !battle.getCombatants().contains(participant);
        detailsFragment.setMonster(participant, battle);
        showScreen(detailsFragment, "TAG_BATTLE_MONSTER_DETAILS_FRAGMENT", 2);
    }

    public void selectMiniature(int position) {
        selectedIndex = position;
        // position must be a valid index into the combatants, or get throws.
        showMiniatureDetails(battle.getCombatants().get(position));
    }

    public void refreshMonsterList() {
        if (addMonstersFragment != null && addMonstersFragment.isAdded()) {
            addMonstersFragment.restartLoader();
        }
    }

    @Override
    public void onBackStackChanged() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // A push stores the state that was shown below the new entry. For example, with the
        // miniatures shown (1) and one entry pushed, states becomes [1], and popping it sets
        // mainState back to 1.
        while (states.size() < count) {
            states.add(shownState);
        }
        while (states.size() > count) {
            mainState = states.remove(states.size() - 1);
        }
        shownState = mainState;
    }

    @Override
    public void onBackPressed() {
        // Entries on the back stack are popped first; the state rules below apply only when the
        // stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (mainState == 0 || (mainState == 100 && battle.getCombatants().isEmpty())) {
            // An empty battle's home screen is the add-monsters screen, so back leaves the app.
            finish();
        } else if (mainState == 2 && detailsReturnState == 100) {
            // Details opened from the add list (100) or from the miniatures (1) return there; any
            // other screen returns to the initiative list.
            showAddMonsters();
        } else if (mainState == 2 && detailsReturnState == 1) {
            showMiniatures();
        } else {
            showHome();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The action-bar home button acts the same as the back key.
            onBackPressed();
        } else if (id == R.id.menu_init_add) {
            showAddMonsters();
        } else if (id == R.id.menu_init_battles) {
            ManageBattlesFragment shown = ManageBattlesFragment.newInstance();
            shown.activity = this;
            showScreen(shown, "TAG_MANAGE_BATTLES_FRAGMENT", 3);
            // Assigned after showScreen, since showScreen clears this field.
            manageBattlesFragment = shown;
        } else if (id == R.id.menu_init_pcs) {
            showScreen(ManagePcsFragment.newInstance(), "TAG_MANAGE_PCS_FRAGMENT", 3);
        } else if (id == R.id.menu_init_mymobs) {
            ManageMymobsFragment shown = ManageMymobsFragment.newInstance();
            showScreen(shown, "TAG_MANAGE_MYMOBS_FRAGMENT", 3);
            // Assigned after showScreen, since showScreen clears this field.
            manageMymobsFragment = shown;
        } else if (id == R.id.menu_init_filter) {
            showDialog(SearchFilterDialog.newInstance());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Layout callbacks ---------------------------------------------------------------------------

    public void onClickInitNext(View view) {
        initFragment.selectNext();
    }

    public void onClickInitPrevious(View view) {
        initFragment.selectPrevious();
    }

    public void onClickInitMenu(View view) {
        initFragment.showSecondaryMenu(view);
    }

    public void onClickGoMiniatures(View view) {
        showMiniatures();
    }

    public void onClickMiniatureTitle(View view) {
        // The row's view tag must hold its combatant position as an Integer.
        selectMiniature((Integer) view.getTag());
    }

    public void onClickMiniatureConditions(View view) {
        miniaturesFragment.onClickMiniatureConditions(view);
    }

    public void onClickMiniatureDefenses(View view) {
        miniaturesFragment.onClickMiniatureDefenses(view);
    }

    public void onClickMiniatureTS(View view) {
        miniaturesFragment.onClickMiniatureTS(view);
    }

    public void onClickMiniatureDamage(View view) {
        HitPointsDialog dialog = HitPointsDialog.newInstance();
        dialog.setBattle(battle, battle.getCombatants().get((Integer) view.getTag()));
        showDialog(dialog);
    }

    public void onDetailClick(View view) {
        detailsFragment.onDetailClick(view);
    }

    public void onClickCheckBestiary(View view) {
        addMonstersFragment.onClickCheckBestiary(view);
    }

    /**
     * Lets the user choose an image for the name in the view's tag.
     */
    public void onClickDetailsToolsSetPicture(View view) {
        // The view tag holds the display name the picture belongs to, such as "My/Goblin"; it is
        // kept until the picker returns.
        pictureName = (String) view.getTag();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * Copies the chosen image into PF_BATTLE/PICTURES/, named as ScanPicturesTask reads it back,
     * and stores its path under the name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from another request, a cancelled pick, or a lost picture name leaves
        // everything as it is.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || pictureName == null) {
            return;
        }
        // The extension comes from the MIME type, so "image/png" gives "png"; when no extension is
        // known, "jpg" is used.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(data.getData()));
        File dir = new File(Environment.getExternalStorageDirectory(), "PF_BATTLE/PICTURES/");
        dir.mkdirs();
        // Only the first slash is replaced, so "My/Goblin" becomes "My_Goblin", the same base name
        // the export code builds from a picture key.
        String baseName = pictureName.replaceFirst("/", "_");
        File picture = new File(dir, baseName + "." + (extension == null ? "jpg" : extension));
        // Every earlier picture with this base name is deleted, whatever its extension, so that a
        // new .png also removes an old .jpg and one file stands for the name.
        File[] others = dir.listFiles(new BaseNameFilter(baseName));
        for (int i = 0; others != null && i < others.length; i++) {
            others[i].delete();
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(picture);
            byte[] buffer = new byte[8192];
            // The loop copies until read returns -1 at the end of the stream, and it also stops if
            // a read returns 0.
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            Log.e("[PF BATTLE] BattleMainActivity", "picture not copied", e);
            showMessageRes(R.string.file_storage_not_writeable, false);
            return;
        }
        // The absolute path is stored only after the copy has succeeded; apply writes it to disk
        // in the background.
        picturesEditor.putString(pictureName, picture.getAbsolutePath());
        picturesEditor.apply();
        // An open details screen is refreshed so that it can show the new picture.
        if (detailsFragment != null && detailsFragment.isAdded()) {
            detailsFragment.refresh();
        }
    }

    // Dialogs ------------------------------------------------------------------------------------

    private void showDialog(android.support.v4.app.DialogFragment dialog) {
        // Every dialog uses the same "dialog" tag.
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    public void showAboutDialog() {
        showDialog(AboutDialogFragment.newInstance());
    }

    public void showBattleInfoDialog() {
        BattleInfoDialog dialog = BattleInfoDialog.newInstance();
        dialog.setBattle(battle);
        showDialog(dialog);
    }

    public void showNewBattleDialog() {
        showDialog(NewBattleDialog.newInstance());
    }

    public void showImportBattlesDialog() {
        ImportBattlesDialog dialog = ImportBattlesDialog.newInstance();
        dialog.activity = this;
        showDialog(dialog);
    }

    public void showImportMymobsDialog() {
        ImportMymobsDialog dialog = ImportMymobsDialog.newInstance();
        dialog.activity = this;
        showDialog(dialog);
    }

    public void showEditInitDialog(int position) {
        EditInitDialog dialog = EditInitDialog.newInstance();
        dialog.setTargetIndex(position);
        showDialog(dialog);
    }

    /**
     * Shows the tip for that mode until its counter reaches 3: OK counts one showing, Never
     * stops it, and Rate opens the store page.
     */
    public void showSuggestion(SortMode mode) {
        String key = mode.toString();
        int count = suggestionsPrefs.getInt(key, 0);
        // Once the counter reaches 3 the tip is never shown again; for example, pressing OK at a
        // count of 2 stores 3.
        if (count >= 3) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setNegativeButton(R.string.suggestion_never, new SavePreferenceListener(this, key));
        if (mode == SortMode.Rate) {
            // Rate stores 3, which stops the tip at once, while OK only adds one showing.
            builder.setMessage(R.string.suggestion_rate)
                    .setPositiveButton(R.string.suggestion_rate_button, new SaveIntPreferenceRestartListener(this, key, 3, this))
                    .setNeutralButton(R.string.dialog_ok, new SaveIntPreferenceListener(this, key, count + 1));
        } else {
            builder.setMessage(R.string.suggestion_alteration)
                    .setPositiveButton(R.string.dialog_ok, new SaveIntPreferenceListener(this, key, count + 1));
        }
        builder.show();
    }

    /**
     * Shows a text, such as a roll, next to the view that was tapped.
     */
    public static void showHint(String text, View anchor) {
        TextView hint = new TextView(anchor.getContext());
        hint.setText(text);
        hint.setTextColor(Color.BLACK);
        hint.setPadding(12, 8, 12, 8);
        // The popup is focusable, so it takes the key and touch input while it is open.
        PopupWindow window = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With outside touches allowed, a tap outside the popup closes it; the background drawable
        // set here is needed for that to happen.
        window.setBackgroundDrawable(new ColorDrawable(Color.rgb(255, 250, 220)));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }

    public void showMessageRes(int resId, boolean success) {
        showToast(getString(resId), success);
    }

    public void showToast(String text, boolean success) {
        // Success messages use the short duration and errors the long one, which leaves more time
        // to read a failure.
        Toast.makeText(this, text, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
