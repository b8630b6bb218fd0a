/*
 * Exercises saving, switching, renaming, deleting, exporting and importing battles through the
 * real activity under Robolectric. Each test starts the activity with external storage mounted and
 * builds battles through the activity. It then opens the manage screen from the home menu, taps
 * views inside laid-out list rows and dialogs, and checks the saved battle preferences, the loaded
 * battle, toasts and the archive files under external storage. Package-visible static helpers do
 * the navigation, layout, file and dialog steps so other tests in the package can reuse them.
 * Nearly every step ends with TestSupport.idle() so queued fragment transactions and posted work
 * have run before the next check.
 */
package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** New, switch, rename, delete, export and import of saved battles. */
@RunWith(RobolectricTestRunner.class)
public class BattlesTest {
    /**
     * A fresh activity for each test, made in setUp; every private helper below acts on it.
     */
    private BattleMainActivity activity;

    @Before
    public void setUp() {
        // Storage must read as mounted before the activity starts, since export and import work
        // under the external storage directory; the not-mounted test changes this only after
        // start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = TestSupport.start();
    }


    /** From the home screen (an empty battle shows add-monsters instead), taps a menu item. */
    static Fragment tapMenu(BattleMainActivity activity, int id) {
        // An empty battle opens on another screen, so one back press is taken to reach the home
        // fragment whose options menu holds the battle items; only one press is tried, and the
        // menu assertion below fails if that was not enough.
        if (!(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof BattleInitFragment)) {
            activity.onBackPressed();
            TestSupport.idle();
        }
        // The shadow returns the menu the activity last built; the item must be in it, so a
        // missing item fails here with a message instead of a null pointer later.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue("home menu shown", menu != null && menu.findItem(id) != null);
        // The activity must report the item as handled; after idling, the fragment now in the main
        // frame is returned so callers can check which screen opened.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
        TestSupport.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** The row view of a list, after a layout pass. */
    static View row(ListView list, int position) {
        // Rows exist only after measure and layout; a 4000-pixel-tall frame lets every row of
        // these short lists be laid out at once, and subtracting the first visible position maps
        // an adapter position to its child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** What the activity shows, after a layout pass. */
    static String shown(BattleMainActivity activity) {
        // The whole window is given a layout before its text is collected, so views filled since
        // the last layout are measured too.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return TestSupport.screen(activity);
    }

    /** The names in the rows of a list, in the field with that id. */
    static ArrayList<String> shownNames(ListView list, int nameId) {
        ArrayList<String> names = new ArrayList<String>();
        // One layout pass is forced through row so getChildCount counts the laid-out rows; names
        // come back in on-screen order, which lets tests check both sorting and which row shows
        // which name.
        row(list, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    static ArrayList<String> sortedKeys(android.content.SharedPreferences prefs) {
        // Saved battles are the keys of the battle list preferences; sorting makes the result
        // independent of map order so it can be compared with Arrays.asList in name order.
        ArrayList<String> names = new ArrayList<String>(prefs.getAll().keySet());
        java.util.Collections.sort(names);
        return names;
    }

    static DialogFragment shownDialog(BattleMainActivity activity) {
        // Idles first so the dialog's commit has run; the dialog is found by the tag "dialog", and
        // the result is null when none is shown.
        TestSupport.idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static File external(String path) {
        // Test paths are relative to the external storage directory, which is where the export
        // folders are checked.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static void write(File file, String text) throws Exception {
        // Missing parent folders are made first, and the stream is closed so the whole file is on
        // disk before the code under test reads it.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** Taps a button of the latest alert dialog, which shows that text. */
    static void alertButton(String title, int which) {
        // Only the latest alert dialog is used; checking that it shows the given title guards
        // against tapping a button of an earlier dialog, with TestSupport.dialogs() as the failure
        // message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.dialogs(), TestSupport.text(dialog.getWindow().getDecorView()).contains(title));
        dialog.getButton(which).performClick();
        TestSupport.idle();
    }


    private ManageBattlesFragment manage() {
        // Fails unless the menu item actually put the manage-battles fragment into the main frame.
        Fragment shown = tapMenu(activity, R.id.menu_init_battles);
        assertTrue(shown instanceof ManageBattlesFragment);
        return (ManageBattlesFragment) shown;
    }

    private ListView list(ManageBattlesFragment f) {
        return (ListView) f.getView().findViewById(android.R.id.list);
    }

    private ArrayList<String> shownNames(ManageBattlesFragment f) {
        return shownNames(list(f), R.id.manage_battles_name);
    }

    private ArrayList<String> saved() {
        return sortedKeys(activity.getBattleListPrefs());
    }

    private void newBattle(String name) {
        // Calls addBattle directly instead of going through the dialog; the tests then expect the
        // new battle to be the current one.
        activity.addBattle(name);
        TestSupport.idle();
    }

    private void rename(ManageBattlesFragment f, int position, String name) {
        // The row is looked up by position on every call, and the Done editor action is what
        // triggers the rename; setting the text alone does not.
        EditText field = (EditText) row(list(f), position).findViewById(R.id.manage_battles_name);
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.idle();
    }


    @Test
    public void newBattleFromTheManageScreenKeepsTheNameRules() {
        String first = activity.getString(R.string.battle_first_name);
        // The first battle gets a monster so the new battle can be told apart: it must come out
        // empty.
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
        ManageBattlesFragment f = manage();
        // Three tries through the same dialog: a one-letter name is refused as too short, the
        // existing first name is refused as taken, and only the third is created, so exactly two
        // names end up saved.
        String[] tries = { "X", first, "Orc camp" };
        for (String name : tries) {
            f.getView().findViewById(R.id.manage_battles_new).performClick();
            NewBattleDialog dialog = (NewBattleDialog) shownDialog(activity);
            dialog.nameInput.setText(name);
            // Create is the dialog's own button, so it is found in the dialog window rather than
            // in the fragment view.
            dialog.getDialog().findViewById(R.id.dialog_new_create).performClick();
            TestSupport.idle();
            if (name.equals("X")) {
                assertEquals(activity.getString(R.string.dialog_battle_new_error_too_short), ShadowToast.getTextOfLatestToast());
            } else if (name.equals(first)) {
                assertEquals(activity.getString(R.string.dialog_battle_new_error_already_exist), ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(Arrays.asList(first, "Orc camp"), saved());
        assertEquals("Orc camp", activity.battle.getBattleName());
        assertTrue(activity.battle.getCombatants().isEmpty());
        // An empty battle opens on the add-monsters screen.
        assertEquals(100, activity.mainState);
    }

    @Test
    public void switchingInTheActionBarListLoadsThatBattle() {
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
        newBattle("Empty one");
        assertEquals("Empty one", activity.battle.getBattleName());
        // The action bar list is indexed by adapter position, so the first battle's position is
        // looked up by name; selectedIndex is set to 0 beforehand and expected to be -1 after the
        // selection has loaded the battle.
        int position = activity.battleNameAdapter.getPosition(activity.getString(R.string.battle_first_name));
        activity.selectedIndex = 0;
        activity.getActionBar().setSelectedNavigationItem(position);
        TestSupport.idle();
        assertEquals(activity.getString(R.string.battle_first_name), activity.battle.getBattleName());
        assertEquals(-1, activity.selectedIndex);
        assertEquals(1, activity.battle.getCombatants().size());
        // The loaded goblin must reach the screen, not just the battle object.
        assertTrue(shown(activity).contains("Goblin"));
    }

    @Test
    public void renamingARowRenamesTheSavedBattleUnlessTheNameIsRefused() {
        newBattle("Bandits");
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
        ManageBattlesFragment f = manage();
        String first = activity.getString(R.string.battle_first_name);
        // Rows are sorted: "Bandits", "First battle". Too short, then taken.
        rename(f, 0, "B");
        assertEquals(activity.getString(R.string.dialog_battle_new_error_too_short), ShadowToast.getTextOfLatestToast());
        rename(f, 0, first);
        assertEquals(activity.getString(R.string.dialog_battle_new_error_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Bandits", first), saved());
        // The current battle, then one that is not loaded, each to a name that sorts the other
        // way: the renamed row and the other keep their places and show the right names.
        rename(f, 0, "Zealots");
        // Renaming the current battle to Zealots keeps it in row 0 even though it now sorts after
        // the first battle.
        assertEquals(Arrays.asList("Zealots", first), shownNames(f));
        // Row 1 holds the battle that is not loaded; after it is renamed, the saved names sort as
        // Assassins then Zealots while the rows keep their old order, and the current battle keeps
        // its name and its saved goblin.
        rename(f, 1, "Assassins");
        assertEquals(Arrays.asList("Assassins", "Zealots"), saved());
        assertEquals("Zealots", activity.battle.getBattleName());
        assertTrue(activity.getBattleListPrefs().getString("Zealots", "").contains("Goblin"));
        assertEquals(Arrays.asList("Zealots", "Assassins"), shownNames(f));
    }

    @Test
    public void deleteNeedsTwoTapsAndDeletingTheCurrentOneLoadsAnother() {
        newBattle("Bandits");
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
        newBattle("Zealots");
        activity.battle.add("Cave Lizard", "Cave Lizard", MonsterTemplate.None);
        ManageBattlesFragment f = manage();
        // Rows: Bandits, First battle, Zealots (current). First one that is not loaded.
        row(list(f), 1).findViewById(R.id.manage_battles_delete).performClick();
        // The first tap only marks the delete button as selected; nothing is removed until the
        // second tap on the same row, as the unchanged count of three shows.
        assertTrue(row(list(f), 1).findViewById(R.id.manage_battles_delete).isSelected());
        assertEquals(3, saved().size());
        row(list(f), 1).findViewById(R.id.manage_battles_delete).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList("Bandits", "Zealots"), saved());
        assertEquals(Arrays.asList("Bandits", "Zealots"), shownNames(f));
        // Deleting a battle that is not loaded leaves the current one loaded.
        assertEquals("Zealots", activity.battle.getBattleName());
        // Then the current one: Bandits is loaded.
        row(list(f), 1).findViewById(R.id.manage_battles_delete).performClick();
        row(list(f), 1).findViewById(R.id.manage_battles_delete).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList("Bandits"), saved());
        // With the current battle gone, the only one left, Bandits, is loaded together with the
        // goblin it was saved with.
        assertEquals("Bandits", activity.battle.getBattleName());
        assertEquals(1, activity.battle.getCombatants().size());
    }

    @Test
    public void deleteAllLeavesOneNewEmptyBattle() {
        // Rows: Bandits, Cultists (current), First battle.
        newBattle("Bandits");
        newBattle("Cultists");
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
        // One tap deletes all three battles with no confirming tap; what remains is a single empty
        // battle under the first name, and the action bar list is down to that one entry.
        manage().getView().findViewById(R.id.manage_battles_delete_all).performClick();
        TestSupport.idle();
        String first = activity.getString(R.string.battle_first_name);
        assertEquals(Arrays.asList(first), saved());
        assertEquals(first, activity.battle.getBattleName());
        assertTrue(activity.battle.getCombatants().isEmpty());
        assertEquals(1, activity.battleNameAdapter.getCount());
    }

    @Test
    public void exportWritesTheArchiveAndOffersRenameOrOverwriteOnAClash() throws Exception {
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
        // A picture file is linked to the goblin through the pictures preferences so export has an
        // image to copy beside the battle file.
        File picture = external("pics/goblin.png");
        write(picture, "png");
        activity.picturesEditor.putString("Goblin", picture.getAbsolutePath()).commit();
        String first = activity.getString(R.string.battle_first_name);
        ManageBattlesFragment f = manage();
        row(list(f), 0).findViewById(R.id.manage_battles_export).performClick();
        TestSupport.idle();
        // Export makes a folder named after the battle holding <name>.battle as JSON with the name
        // and combatants, plus the picture named after the monster's source name.
        File archive = external("PF_BATTLE/ARCHIVE_BATTLES/" + first);
        JSONObject json = new JSONObject(BattleTools.readFileText(new File(archive, first + ".battle")));
        assertEquals(first, json.getString("name"));
        assertEquals("Goblin", json.getJSONArray("combatants").getJSONObject(0).getString("sourceName"));
        assertTrue(new File(archive, "Goblin.png").exists());

        // Again: the clash dialog; Rename writes "First battle (1)".
        row(list(f), 0).findViewById(R.id.manage_battles_export).performClick();
        // The positive button is Rename: the archive goes to a new folder with " (1)" appended,
        // and the name inside the JSON is changed to match.
        alertButton(first, AlertDialog.BUTTON_POSITIVE);
        File renamed = external("PF_BATTLE/ARCHIVE_BATTLES/" + first + " (1)/" + first + " (1).battle");
        assertEquals(first + " (1)", new JSONObject(BattleTools.readFileText(renamed)).getString("name"));

        // Overwrite replaces the first archive with the battle as it now stands.
        activity.battle.add("Cave Lizard", "Cave Lizard", MonsterTemplate.None);
        row(list(f), 0).findViewById(R.id.manage_battles_export).performClick();
        // The neutral button is Overwrite: the original file is replaced with the battle's current
        // two combatants, and no further numbered folder appears.
        alertButton(first, AlertDialog.BUTTON_NEUTRAL);
        json = new JSONObject(BattleTools.readFileText(new File(archive, first + ".battle")));
        assertEquals(2, json.getJSONArray("combatants").length());
        assertFalse(external("PF_BATTLE/ARCHIVE_BATTLES/" + first + " (2)").exists());
    }

    @Test
    public void exportAllArchivesEveryBattleOverAnyOldArchive() throws Exception {
        newBattle("Bandits");
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
        String first = activity.getString(R.string.battle_first_name);
        ManageBattlesFragment f = manage();
        // Two passes, with a cave lizard added to the current battle, Bandits, after each; its
        // archive then holds one combatant after pass 1 and two after pass 2, which shows that the
        // second export replaced the first.
        for (int pass = 1; pass <= 2; pass++) {
            f.getView().findViewById(R.id.manage_battles_export_all).performClick();
            TestSupport.idle();
            for (String name : new String[] { "Bandits", first }) {
                File file = external("PF_BATTLE/ARCHIVE_BATTLES/" + name + "/" + name + ".battle");
                assertEquals(name, new JSONObject(BattleTools.readFileText(file)).getString("name"));
            }
            JSONObject bandits = new JSONObject(BattleTools.readFileText(external("PF_BATTLE/ARCHIVE_BATTLES/Bandits/Bandits.battle")));
            assertEquals(pass, bandits.getJSONArray("combatants").length());
            // The latest toast comes from the first battle's export, so that battle is the last
            // one exported.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(first + " exported"));
            activity.battle.add("Cave Lizard", "Cave Lizard", MonsterTemplate.None);
        }
        // Only the two battle folders exist; overwriting added no numbered copies.
        assertEquals(2, external("PF_BATTLE/ARCHIVE_BATTLES").list().length);
    }

    @Test
    public void importAddsTheSelectedArchivesByOverwriteOrRename() throws Exception {
        activity.battle.add("Cave Lizard", "Cave Lizard", MonsterTemplate.None);
        newBattle("Bandits");
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
        // Element 0 of the result is "true" on success and element 1 holds the message, as the
        // not-mounted test reads.
        assertEquals("true", BattleTools.exportBattle(activity, "Bandits", false, false)[0]);
        // A second archive, Ghouls, is made by copying the Bandits file with its name replaced; a
        // picture placed only in its folder checks that import copies pictures into the PICTURES
        // folder.
        File picture = external("PF_BATTLE/ARCHIVE_BATTLES/Ghouls/Ghoul.png");
        write(picture, "png");
        write(external("PF_BATTLE/ARCHIVE_BATTLES/Ghouls/Ghouls.battle"), BattleTools.readFileText(
                external("PF_BATTLE/ARCHIVE_BATTLES/Bandits/Bandits.battle")).replace("\"Bandits\"", "\"Ghouls\""));
        // Bandits is current: go to the first battle, and empty the saved Bandits.
        activity.loadBattle(activity.getString(R.string.battle_first_name));
        // The saved Bandits is replaced by an empty battle, so its goblin can reappear afterwards
        // only if import overwrote it.
        activity.getBattleListEditor().putString("Bandits", "{\"name\":\"Bandits\",\"combatants\":[]}").commit();

        ManageBattlesFragment f = manage();
        f.getView().findViewById(R.id.manage_battles_import).performClick();
        ImportBattlesDialog dialog = (ImportBattlesDialog) shownDialog(activity);
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.import_battles_list);
        // One row per archive folder: Bandits and Ghouls.
        assertEquals(2, list.getAdapter().getCount());
        // Rows in folder order; find them by name. Select both; Bandits exists, so its action
        // button shows: Overwrite first.
        int bandits = "Bandits".equals(dialog.archiveEntries.get(0).get("NAME")) ? 0 : 1;
        row(list, bandits).findViewById(R.id.checkbox).performClick();
        row(list, 1 - bandits).findViewById(R.id.checkbox).performClick();
        TextView action = (TextView) row(list, bandits).findViewById(R.id.import_battles_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("Overwrite", action.getText().toString());
        // The action button shows only for an archive whose name is already saved; Ghouls is new,
        // so its button is INVISIBLE.
        assertEquals(View.INVISIBLE, row(list, 1 - bandits).findViewById(R.id.import_battles_action).getVisibility());
        dialog.getDialog().findViewById(R.id.import_battles_import).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.manage_battles_imported), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getBattleListPrefs().getString("Bandits", "").contains("Goblin"));
        assertTrue(activity.getBattleListPrefs().getString("Ghouls", "").contains("Goblin"));
        assertTrue(external("PF_BATTLE/PICTURES/Ghoul.png").exists());
        // Imported battles appear in the manage list at once, in sorted order.
        assertEquals(Arrays.asList("Bandits", activity.getString(R.string.battle_first_name), "Ghouls"), shownNames(f));

        // Again with Rename on both: "Bandits (1)" and "Ghouls (1)", named so inside too.
        f.getView().findViewById(R.id.manage_battles_import).performClick();
        dialog = (ImportBattlesDialog) shownDialog(activity);
        list = (ListView) dialog.getDialog().findViewById(R.id.import_battles_list);
        CheckBox all = (CheckBox) dialog.getDialog().findViewById(R.id.import_battles_select_all);
        // Select all ticks every row.
        all.performClick();
        // Clearing a row unticks select all.
        row(list, 0).findViewById(R.id.checkbox).performClick();
        assertFalse(all.isChecked());
        row(list, 0).findViewById(R.id.checkbox).performClick();
        // Both names are saved by now, so both rows show the action button; one tap each switches
        // it from Overwrite to Rename, and import then saves under " (1)" names with the name
        // inside the JSON changed too.
        row(list, 0).findViewById(R.id.import_battles_action).performClick();
        row(list, 1).findViewById(R.id.import_battles_action).performClick();
        assertEquals("Rename", ((TextView) row(list, 0).findViewById(R.id.import_battles_action)).getText().toString());
        dialog.getDialog().findViewById(R.id.import_battles_import).performClick();
        TestSupport.idle();
        for (String name : new String[] { "Bandits (1)", "Ghouls (1)" }) {
            assertEquals(name, new JSONObject(activity.getBattleListPrefs().getString(name, "{}")).getString("name"));
        }
        // The list shows every saved battle, renamed copies included, in the same sorted order as
        // the preferences.
        assertEquals(saved(), shownNames(f));
        activity.loadBattle("Ghouls (1)");
        // A renamed copy loads with the goblin it was archived with.
        assertEquals("Goblin", activity.battle.getCombatants().get(0).getTitle());
    }

    @Test
    public void exportRefusesWhenStorageIsNotMounted() {
        // Storage is removed after start, so exportBattle must fail and return the not-writeable
        // message as its second element.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(activity.getString(R.string.file_storage_not_writeable),
                BattleTools.exportBattle(activity, activity.getString(R.string.battle_first_name), true, false)[1]);
    }
}
