/*
 * Tests the my mobs manager. A mob lives in two stores: a monster row in MonsterDatabase copied
 * from the battle's goblin, and an alteration string in activity.alterationsPrefs keyed by the
 * mob's name. makeMob fills both stores, and each test checks that rename, delete, show, export
 * and import keep them in step. setUp reports external storage as mounted because export and
 * import read and write mob files under PF_BATTLE there. The helpers open the manager from the
 * menu, reach its list rows and read names back from the list and from the preferences.
 */
package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telladex.lite.pfbattle.database.MonsterDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** My mobs (alterations saved as a monster) renamed, deleted, shown, exported, imported. */
@RunWith(RobolectricTestRunner.class)
public class MymobsTest {
    private BattleMainActivity activity;
    /**
     * The only combatant in the battle. Every mob is copied from it, and its armor class is the
     * base that alterations are checked against.
     */
    private BattleParticipant goblin;

    @Before
    public void setUp() {
        // Set before the activity starts, so file work under external storage sees a mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = TestSupport.start();
        // Added without a template, so each mob copies a plain goblin.
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
        goblin = activity.battle.getCombatants().get(0);
    }

    /** Saves a my mob as the alterations' Save as does: a monster row and its alteration. */
    private void makeMob(String name, String alteration) {
        // A new database helper is opened and closed for each call, so no connection outlives a
        // helper.
        MonsterDatabase db = new MonsterDatabase(activity);
        db.insertCustomMonster(goblin, name);
        db.close();
        // commit writes the alteration at once, so the fragment reads it when it opens.
        activity.alterationsEditor.putString(name, alteration).commit();
    }

    /**
     * Returns the monster id stored for a name. The tests expect null once no row has that name.
     */
    private String id(String name) {
        MonsterDatabase db = new MonsterDatabase(activity);
        String id = db.getMonsterId(name);
        db.close();
        return id;
    }

    private ManageMymobsFragment open() {
        Fragment shown = BattlesTest.tapMenu(activity, R.id.menu_init_mymobs);
        assertTrue(shown instanceof ManageMymobsFragment);
        return (ManageMymobsFragment) shown;
    }

    private View row(ManageMymobsFragment f, int position) {
        return BattlesTest.row((ListView) f.getView().findViewById(android.R.id.list), position);
    }

    private ArrayList<String> shownNames(ManageMymobsFragment f) {
        return BattlesTest.shownNames((ListView) f.getView().findViewById(android.R.id.list), R.id.manage_mymobs_name);
    }

    private ArrayList<String> saved() {
        // Keys are sorted so that comparisons with Arrays.asList do not depend on the map order of
        // the preferences.
        return BattlesTest.sortedKeys(activity.alterationsPrefs);
    }

    private void rename(ManageMymobsFragment f, int position, String name) {
        EditText field = (EditText) row(f, position).findViewById(R.id.manage_mymobs_name);
        field.setText(name);
        // Sends the keyboard's done action, which is what submits a rename typed into a row, then
        // idles so posted work runs.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.idle();
    }

    private int ac(BattleParticipant p) {
        // The sheet keeps armor class values as boxed Integers in a map under "AC".
        return ((Integer) p.getSheet().armorClass.get("AC")).intValue();
    }

    @Test
    public void renameChangesTheMobAndItsMonsterUnlessTheNameIsRefused() {
        makeMob("Big goblin", "AC +2;");
        makeMob("Tough goblin", "AC +1;");
        ManageMymobsFragment f = open();
        // A one-letter name is refused as too short.
        rename(f, 0, "B");
        assertEquals(activity.getString(R.string.dialog_battle_new_error_too_short), ShadowToast.getTextOfLatestToast());
        // A name already in use is refused, and the list keeps both old names.
        rename(f, 0, "Tough goblin");
        assertEquals(activity.getString(R.string.dialog_battle_new_error_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Big goblin", "Tough goblin"), shownNames(f));
        rename(f, 0, "Brute goblin");
        // A successful rename moves the alteration to the new key.
        assertEquals(Arrays.asList("Brute goblin", "Tough goblin"), saved());
        assertEquals("AC +2;", activity.alterationsPrefs.getString("Brute goblin", null));
        // The monster row keeps its id, which comes from the goblin and not from the mob's name.
        // No row is left under the old name.
        assertEquals("My/Goblin", id("Brute goblin"));
        assertNull(id("Big goblin"));
        assertEquals(Arrays.asList("Brute goblin", "Tough goblin"), shownNames(f));
    }

    @Test
    public void deleteNeedsTwoTapsAndDeleteAllEmptiesTheList() {
        makeMob("Big goblin", "AC +2;");
        makeMob("Tough goblin", "AC +1;");
        makeMob("Zany goblin", "AC +3;");
        ManageMymobsFragment f = open();
        // Row 1: row 0 is the list's own selection without touch mode.
        row(f, 1).findViewById(R.id.manage_mymobs_delete).performClick();
        assertTrue(row(f, 1).findViewById(R.id.manage_mymobs_delete).isSelected());
        // Nothing is removed after one tap: all three alterations remain.
        assertEquals(3, saved().size());
        // The second tap on the marked button removes the alteration, the monster row and the list
        // entry.
        row(f, 1).findViewById(R.id.manage_mymobs_delete).performClick();
        assertEquals(Arrays.asList("Big goblin", "Zany goblin"), saved());
        assertNull(id("Tough goblin"));
        assertEquals(Arrays.asList("Big goblin", "Zany goblin"), shownNames(f));

        // Delete all empties the preferences, the database rows and the list.
        f.getView().findViewById(R.id.manage_mymobs_delete_all).performClick();
        assertTrue(saved().isEmpty());
        assertNull(id("Big goblin"));
        assertNull(id("Zany goblin"));
        assertEquals(0, ((ListView) f.getView().findViewById(android.R.id.list)).getAdapter().getCount());
        // Deleting mobs leaves the battle's own goblin untouched.
        assertEquals("Goblin", activity.battle.getCombatants().get(0).getTitle());
    }

    @Test
    public void showOpensTheMobsDetailsReadOnlyWithItsAlteration() {
        makeMob("Big goblin", "AC +2;");
        ManageMymobsFragment f = open();
        row(f, 0).findViewById(R.id.manage_mymobs_show).performClick();
        TestSupport.idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        assertTrue(shown instanceof MonsterDetailsFragment);
        MonsterDetailsFragment details = (MonsterDetailsFragment) shown;
        // The details screen opens read only.
        assertTrue(details.readOnly);
        assertEquals("My/Goblin", details.monster.getSourceName());
        // The monster shown is the stored goblin with the alteration applied: its AC is the
        // goblin's AC plus 2.
        assertEquals(ac(goblin) + 2, ac(details.monster));
        // Showing a mob does not add it to the battle.
        assertEquals(1, activity.battle.getCombatants().size());
        assertTrue(BattlesTest.shown(activity).contains("Big goblin"));
    }

    @Test
    public void exportWritesTheMobFileAndOffersRenameOrOverwriteOnAClash() throws Exception {
        makeMob("Big goblin", "AC +2;");
        ManageMymobsFragment f = open();
        row(f, 0).findViewById(R.id.manage_mymobs_export).performClick();
        TestSupport.idle();
        // The export file is named after the mob, with the .mymob extension, in
        // PF_BATTLE/ARCHIVE_MYMOBS.
        File file = BattlesTest.external("PF_BATTLE/ARCHIVE_MYMOBS/Big goblin.mymob");
        JSONObject json = new JSONObject(BattleTools.readFileText(file));
        assertEquals("Big goblin", json.getString("name"));
        assertEquals("My/Goblin", json.getString("id"));
        assertEquals("AC +2;", json.getString("alteration"));

        // A second export clashes with the existing file and raises an alert titled with the mob's
        // name.
        row(f, 0).findViewById(R.id.manage_mymobs_export).performClick();
        // The positive button keeps the old file and writes a copy under the first free suffixed
        // name, "Big goblin (1)".
        BattlesTest.alertButton("Big goblin", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Big goblin (1)", new JSONObject(BattleTools.readFileText(
                BattlesTest.external("PF_BATTLE/ARCHIVE_MYMOBS/Big goblin (1).mymob"))).getString("name"));

        activity.alterationsEditor.putString("Big goblin", "AC +4;").commit();
        row(f, 0).findViewById(R.id.manage_mymobs_export).performClick();
        // After the alteration changes to AC +4, the neutral button overwrites the first file
        // instead.
        BattlesTest.alertButton("Big goblin", AlertDialog.BUTTON_NEUTRAL);
        assertEquals("AC +4;", new JSONObject(BattleTools.readFileText(file)).getString("alteration"));
        // The folder then holds exactly the original file and the "(1)" copy.
        assertEquals(2, BattlesTest.external("PF_BATTLE/ARCHIVE_MYMOBS").list().length);
    }

    @Test
    public void importAddsTheSelectedMobsByOverwriteOrRename() throws Exception {
        makeMob("Big goblin", "AC +2;");
        // The archive's Big goblin carries AC +5 and clashes with the stored one at AC +2. Lizard
        // king is new.
        BattlesTest.write(BattlesTest.external("PF_BATTLE/ARCHIVE_MYMOBS/Big goblin.mymob"),
                "{\"name\":\"Big goblin\",\"id\":\"My/Goblin\",\"alteration\":\"AC +5;\"}");
        BattlesTest.write(BattlesTest.external("PF_BATTLE/ARCHIVE_MYMOBS/Lizard king.mymob"),
                "{\"name\":\"Lizard king\",\"id\":\"My/Cave Lizard\",\"alteration\":\"AC +1;\"}");
        // A picture file in the same folder is not listed as a mob; the list below counts two.
        BattlesTest.write(BattlesTest.external("PF_BATTLE/ARCHIVE_MYMOBS/My_Lizard king.png"), "png");
        ManageMymobsFragment f = open();
        // The same import runs twice: first letting the clashing row keep its default action, then
        // switching every row to Rename.
        for (String action : new String[] { "Overwrite", "Rename" }) {
            f.getView().findViewById(R.id.manage_mymobs_import).performClick();
            ImportMymobsDialog dialog = (ImportMymobsDialog) BattlesTest.shownDialog(activity);
            ListView list = (ListView) dialog.getDialog().findViewById(R.id.import_mymobs_list);
            assertEquals(2, list.getAdapter().getCount());
            dialog.getDialog().findViewById(R.id.import_mymobs_select_all).performClick();
            // The order of the dialog's rows is not fixed, so Big goblin's position is looked up.
            int big = "Big goblin".equals(((java.util.Map) dialog.mymobs.get(0)).get("NAME")) ? 0 : 1;
            TextView button = (TextView) BattlesTest.row(list, big).findViewById(R.id.import_mymobs_action);
            // The clashing row shows its action button.
            assertEquals(View.VISIBLE, button.getVisibility());
            if (action.equals("Rename")) {
                button.performClick();
                // On the second pass Lizard king clashes too, since the first pass imported it, so
                // its row is switched as well.
                BattlesTest.row(list, 1 - big).findViewById(R.id.import_mymobs_action).performClick();
            }
            // A row's action reads Overwrite until it is tapped, and Rename after one tap.
            assertEquals(action, ((TextView) BattlesTest.row(list, big).findViewById(R.id.import_mymobs_action)).getText().toString());
            dialog.getDialog().findViewById(R.id.import_mymobs_import).performClick();
            TestSupport.idle();
        }
        // The first pass overwrote Big goblin and added Lizard king. The second pass added the two
        // "(1)" copies.
        assertEquals(Arrays.asList("Big goblin", "Big goblin (1)", "Lizard king", "Lizard king (1)"), saved());
        assertEquals(saved(), shownNames(f));
        // Overwrite replaced the stored AC +2 with the file's AC +5.
        assertEquals("AC +5;", activity.alterationsPrefs.getString("Big goblin", null));
        assertEquals("AC +5;", activity.alterationsPrefs.getString("Big goblin (1)", null));
        // Renamed copies keep the id given in their file.
        assertEquals("My/Cave Lizard", id("Lizard king (1)"));
        assertEquals("My/Goblin", id("Big goblin (1)"));
        // Importing places the mob's picture in PF_BATTLE/PICTURES under the same file name.
        assertTrue(BattlesTest.external("PF_BATTLE/PICTURES/My_Lizard king.png").exists());
        // Overwrite left one monster row for the name.
        activity.battle.add("My/Goblin", "Big goblin", MonsterTemplate.None);
        // A goblin added from this mob shows the imported alteration: base AC plus 5.
        assertEquals(ac(goblin) + 5, ac(activity.battle.getCombatants().get(activity.battle.indexOf("Big goblin"))));
        MonsterDatabase db = new MonsterDatabase(activity);
        android.database.Cursor rows = db.getReadableDatabase().rawQuery(
                "SELECT _id FROM MONSTER WHERE MONSTER_NAME = ?", new String[] { "Big goblin" });
        assertEquals(1, rows.getCount());
        rows.close();
        db.close();
        // Each renamed mob is given exactly one new name.
        assertFalse(saved().contains("Lizard king (2)"));
    }

    @Test
    public void importRenamesTwoMobsOfOneBaseNameApart() throws Exception {
        // Both "Orc" and "Orc (1)" already exist, and the archive holds a file for each.
        for (String name : new String[] { "Orc", "Orc (1)" }) {
            makeMob(name, "AC +1;");
            BattlesTest.write(BattlesTest.external("PF_BATTLE/ARCHIVE_MYMOBS/" + name + ".mymob"),
                    "{\"name\":\"" + name + "\",\"id\":\"My/Goblin\",\"alteration\":\"AC +3;\"}");
        }
        ManageMymobsFragment f = open();
        f.getView().findViewById(R.id.manage_mymobs_import).performClick();
        ImportMymobsDialog dialog = (ImportMymobsDialog) BattlesTest.shownDialog(activity);
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.import_mymobs_list);
        CheckBox all = (CheckBox) dialog.getDialog().findViewById(R.id.import_mymobs_select_all);
        all.performClick();
        // Clearing a row unticks select all.
        BattlesTest.row(list, 0).findViewById(R.id.checkbox).performClick();
        assertFalse(all.isChecked());
        BattlesTest.row(list, 0).findViewById(R.id.checkbox).performClick();
        // One tap on each row switches its action from Overwrite to Rename.
        for (int i = 0; i < 2; i++) {
            BattlesTest.row(list, i).findViewById(R.id.import_mymobs_action).performClick();
        }
        dialog.getDialog().findViewById(R.id.import_mymobs_import).performClick();
        TestSupport.idle();
        // The second rename skips the name the first one has just taken, giving "(2)" and "(3)"
        // instead of two mobs under one name.
        assertEquals(Arrays.asList("Orc", "Orc (1)", "Orc (2)", "Orc (3)"), saved());
    }
}
