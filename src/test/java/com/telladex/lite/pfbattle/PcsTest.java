/*
 * Tests the player character manager. It keeps each field in its own preference in "pcs_list" as
 * values each ending in ';', and the i-th entry of every list belongs to the i-th character.
 * storeTwo writes two aligned characters straight into those preferences. The tests then edit,
 * save and delete rows in the list, add one or every character to the battle, and call parsePcs on
 * stored lists directly. Each list row carries an array of its views as its tag, which is how the
 * tests reach the fields and buttons.
 */
package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** Player characters, and the ';'-joined lists they are kept in. */
@RunWith(RobolectricTestRunner.class)
public class PcsTest {
    /**
     * Field order matches the view indices in a row's tag. Each name with "_LIST" added is the
     * preference key for that field.
     */
    private static final String[] FIELDS = { "NAME", "INIT", "HP", "AC", "AC_FLAT", "AC_TOUCH", "FORT", "REF", "WILL" };

    private BattleMainActivity activity;

    @Before
    public void setUp() {
        activity = TestSupport.start();
        // A battle with a combatant shows the home screen and its menu.
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
    }

    private SharedPreferences pcs() {
        return activity.getSharedPreferences("pcs_list", Context.MODE_PRIVATE);
    }

    private void storeTwo() {
        // Valeros is at index 0 and is not an NPC. Kyra is at index 1 and is, with initiative 1,
        // 24 HP and Will 7.
        pcs().edit().putString("NAME_LIST", "Valeros;Kyra;").putString("INIT_LIST", "2;1;")
                .putString("HP_LIST", "30;24;").putString("AC_LIST", "18;16;").putString("AC_FLAT_LIST", "16;15;")
                .putString("AC_TOUCH_LIST", "12;11;").putString("FORT_LIST", "6;5;").putString("REF_LIST", "3;2;")
                .putString("WILL_LIST", "1;7;").putString("IS_NPC_LIST", "false;true;").commit();
    }

    private ManagePcsFragment open() {
        Fragment shown = BattlesTest.tapMenu(activity, R.id.menu_init_pcs);
        assertTrue(shown instanceof ManagePcsFragment);
        return (ManagePcsFragment) shown;
    }

    private ListView list(ManagePcsFragment f) {
        return (ListView) f.getView().findViewById(android.R.id.list);
    }

    /** The row's fields in FIELDS order, then its NPC box, delete and use buttons. */
    private View[] row(ManagePcsFragment f, int position) {
        // Indices 0 to 8 are the fields, FIELDS.length is the NPC box, plus one the delete button
        // and plus two the use button.
        return (View[]) BattlesTest.row(list(f), position).getTag();
    }

    /**
     * Gives ten strings: the nine field texts, then "true" or "false" for the NPC box.
     */
    private ArrayList<String> rowTexts(ManagePcsFragment f, int position) {
        ArrayList<String> texts = new ArrayList<String>();
        View[] views = row(f, position);
        for (int i = 0; i < FIELDS.length; i++) {
            texts.add(((TextView) views[i]).getText().toString());
        }
        texts.add(String.valueOf(((CompoundButton) views[FIELDS.length]).isChecked()));
        return texts;
    }

    /**
     * A varargs helper that builds a list of strings. It differs from list(ManagePcsFragment) only
     * by argument type.
     */
    private static ArrayList<String> list(String... values) {
        ArrayList<String> out = new ArrayList<String>();
        for (String value : values) {
            out.add(value);
        }
        return out;
    }

    @Test
    public void addedRowsAreSavedAndShownAgain() {
        ManagePcsFragment f = open();
        assertEquals(1, list(f).getAdapter().getCount()); // nothing stored: one blank row
        // Adds a second blank row next to the one shown when nothing is stored.
        f.getView().findViewById(R.id.manage_pcs_add).performClick();
        String[][] typed = { { "Valeros", "2", "30", "18", "16", "12", "6", "3", "1" },
                { "Kyra", "1", "24", "", "15", "11", "5", "2", "7" } };
        for (int r = 0; r < 2; r++) {
            for (int i = 0; i < FIELDS.length; i++) {
                TextView field = (TextView) row(f, r)[i];
                field.requestFocus();
                field.setText(typed[r][i]);
            }
        }
        ((CompoundButton) row(f, 1)[FIELDS.length]).performClick();
        f.getView().findViewById(R.id.manage_pcs_save).performClick();
        assertEquals("Valeros;Kyra;", pcs().getString("NAME_LIST", null));
        assertEquals("30;24;", pcs().getString("HP_LIST", null));
        // Kyra's AC was left empty and is saved as 0.
        assertEquals("18;0;", pcs().getString("AC_LIST", null));
        assertEquals("false;true;", pcs().getString("IS_NPC_LIST", null));

        // Leaving and reopening the manager shows the rows reloaded from the saved lists.
        activity.onBackPressed();
        TestSupport.idle();
        f = open();
        assertEquals(2, list(f).getAdapter().getCount());
        assertEquals(list("Valeros", "2", "30", "18", "16", "12", "6", "3", "1", "false"), rowTexts(f, 0));
        assertEquals(list("Kyra", "1", "24", "0", "15", "11", "5", "2", "7", "true"), rowTexts(f, 1));
    }

    @Test
    public void deleteNeedsTwoTapsAndTheSaveDropsTheRow() {
        storeTwo();
        ManagePcsFragment f = open();
        // Row 1: row 0 is the list's own selection without touch mode.
        row(f, 1)[FIELDS.length + 1].performClick();
        // The first tap only marks the button, and both rows stay.
        assertTrue(row(f, 1)[FIELDS.length + 1].isSelected());
        assertEquals(2, list(f).getAdapter().getCount());
        // The second tap on the marked button removes the row from the list.
        row(f, 1)[FIELDS.length + 1].performClick();
        assertEquals(1, list(f).getAdapter().getCount());
        assertEquals("Valeros", rowTexts(f, 0).get(0));
        f.getView().findViewById(R.id.manage_pcs_save).performClick();
        // After saving, every list keeps only Valeros's entry; his Will of 1 is left.
        assertEquals("Valeros;", pcs().getString("NAME_LIST", null));
        assertEquals("1;", pcs().getString("WILL_LIST", null));
    }

    @Test
    public void useAddsThatPcToTheBattleWithItsStats() {
        storeTwo();
        ManagePcsFragment f = open();
        // Index 2 in FIELDS is HP.
        TextView hp = (TextView) row(f, 1)[2];
        hp.requestFocus();
        hp.setText("20");
        // The use button for Kyra.
        row(f, 1)[FIELDS.length + 2].performClick();
        TestSupport.idle();
        // Use also saves the edited row: HP_LIST "30;20;" with its first three characters cut
        // gives "20;".
        assertEquals("20;", pcs().getString("HP_LIST", "").substring(3));
        assertEquals(2, activity.battle.getCombatants().size());
        BattleParticipant kyra = activity.battle.getCombatants().get(activity.battle.indexOf("Kyra"));
        assertEquals(20, kyra.getHitPoints());
        // The edited value sets both current and maximum hit points.
        assertEquals(20, kyra.getMaxHitPoints());
        assertEquals(1, kyra.getInitiativeBonus());
        assertTrue(kyra.isNpc); // an NPC
        // Armor class is cached as AC, flat-footed and touch, and saves as Fortitude, Reflex and
        // Will, each value ending in ';'.
        assertEquals("16;15;11;", kyra.cachedArmorClass);
        assertEquals("5;2;7;", kyra.cachedSaves);
        // The battle is saved under its name in the battle list preferences, and that entry now
        // includes Kyra.
        assertTrue(activity.getBattleListPrefs().getString(activity.battle.getBattleName(), "").contains("Kyra"));
        // Using a single character keeps the manager on screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) == f);
    }

    @Test
    public void useAllAddsEveryPcAndGoesHome() {
        storeTwo();
        ManagePcsFragment f = open();
        f.getView().findViewById(R.id.manage_pcs_add_all).performClick();
        TestSupport.idle();
        // Both characters join the goblin already in the battle, making three.
        assertEquals(3, activity.battle.getCombatants().size());
        assertTrue(activity.battle.indexOf("Valeros") >= 0 && activity.battle.indexOf("Kyra") >= 0);
        assertFalse(activity.battle.getCombatants().get(activity.battle.indexOf("Valeros")).isNpc);
        // Adding every character goes back to the initiative screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof BattleInitFragment);
        assertTrue(BattlesTest.shown(activity).contains("Valeros"));
    }

    @Test
    public void parsePcsAlignsTheListsAndFillsMissingOnes() {
        storeTwo();
        // parsePcs turns the aligned lists into one map per character, keyed by FIELDS plus IS_NPC
        // and DELETING.
        ArrayList<HashMap<String, String>> rows = ManagePcsFragment.parsePcs(pcs());
        assertEquals(2, rows.size());
        assertEquals("Kyra", rows.get(1).get("NAME"));
        assertEquals("24", rows.get(1).get("HP"));
        assertEquals("11", rows.get(1).get("AC_TOUCH"));
        assertEquals("7", rows.get(1).get("WILL"));
        assertEquals("true", rows.get(1).get("IS_NPC"));
        // Every parsed row starts with DELETING set to "false", so no delete is marked.
        assertEquals("false", rows.get(1).get("DELETING"));

        // Lists of AC, saves and NPC flags that were never stored read as 0 and false.
        pcs().edit().clear().putString("NAME_LIST", "Ezren;Merisiel;Seoni;").putString("INIT_LIST", "1;5;2;")
                .putString("HP_LIST", "12;20;14;").commit();
        // Only names, initiatives and HP are stored. The row count comes from the names, three
        // here.
        rows = ManagePcsFragment.parsePcs(pcs());
        assertEquals(3, rows.size());
        assertEquals("5", rows.get(1).get("INIT"));
        assertEquals("14", rows.get(2).get("HP"));
        for (HashMap<String, String> row : rows) {
            for (String key : new String[] { "AC", "AC_FLAT", "AC_TOUCH", "FORT", "REF", "WILL" }) {
                assertEquals("0", row.get(key));
            }
            assertEquals("false", row.get("IS_NPC"));
        }

        // Nothing stored: one blank row.
        pcs().edit().clear().commit();
        rows = ManagePcsFragment.parsePcs(pcs());
        assertEquals(1, rows.size());
        assertEquals("", rows.get(0).get("NAME"));
        // The blank row has an empty name and 0 for its numeric fields.
        assertEquals("0", rows.get(0).get("AC"));
    }
}
