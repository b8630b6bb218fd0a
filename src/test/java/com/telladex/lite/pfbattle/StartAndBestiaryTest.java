/*
 * Covers the first screens of BattleMainActivity: the start with a saved battle, the licence
 * dialog and the monster database; the add-monsters list narrowed by search text, bestiary check
 * boxes and the saved filter dialog; and adding monsters by long press or through the template
 * chooser, or opening read-only details with a tap. Several static helpers are package-visible so
 * that other tests can use them. menuItem builds the home menu, addMonsters finds the list
 * fragment, names reads its cursor, and assertList waits for the list's query to settle. Each
 * check of the list goes through assertList because the cursor is refilled in the background.
 */
package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start, the bestiary search and adding monsters. */
@RunWith(RobolectricTestRunner.class)
public class StartAndBestiaryTest {
    /**
     * The whole bestiary in name order, as the database query sorted by name returns it.
     */
    private static final List<String> ALL = Arrays.asList("Cave Lizard", "Clockwork Sentry", "Goblin",
            "Grave Lord", "Lantern Sprite", "Storm Wyrm", "Swamp Troll");

    /** The home menu as the shown fragments build it; the item of that id. */
    static MenuItem menuItem(BattleMainActivity activity, int id) {
        // A new RoboMenu filled through onCreatePanelMenu holds the items that the current
        // fragments add; the lookup fails if the id is absent.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(0, menu);
        MenuItem item = menu.findItem(id);
        assertNotNull("menu item not shown", item);
        return item;
    }

    static AddMonstersFragment addMonsters(BattleMainActivity activity) {
        AddMonstersFragment fragment = (AddMonstersFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_ADD_MONSTERS_FRAGMENT");
        assertNotNull("add-monsters list not shown", fragment);
        return fragment;
    }

    static List<String> names(AddMonstersFragment fragment) {
        List<String> names = new ArrayList<String>();
        // An adapter with no cursor, or with a closed cursor, yields an empty list rather than
        // throwing.
        Cursor cursor = fragment.monsterAdapter == null ? null : fragment.monsterAdapter.getCursor();
        if (cursor != null && !cursor.isClosed()) {
            for (int i = 0; i < fragment.monsterAdapter.getCount(); i++) {
                cursor.moveToPosition(i);
                names.add(cursor.getString(cursor.getColumnIndex("MONSTER_NAME")));
            }
        }
        return names;
    }

    /** Waits until the add-monsters list shows just these monsters. */
    static void assertList(AddMonstersFragment fragment, List<String> expected) {
        try {
            // waitFor polls the list. If it times out, the catch repeats the comparison with
            // assertEquals, so the failure shows both lists.
            TestSupport.waitFor("list " + expected, () -> names(fragment).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, names(fragment));
        }
    }

    static int position(AddMonstersFragment fragment, String name) {
        // Fails with the monster's name when it is not listed, so callers always get a valid
        // position.
        int position = names(fragment).indexOf(name);
        assertTrue(name + " not listed", position >= 0);
        return position;
    }

    private static SearchFilterDialog openFilter(BattleMainActivity activity) {
        activity.onOptionsItemSelected(menuItem(activity, R.id.menu_init_filter));
        TestSupport.idle();
        // The filter dialog is registered under the same "dialog" tag as the About dialog.
        return (SearchFilterDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Back to the home screen, then the home menu's add monsters. */
    private static AddMonstersFragment reopenList(BattleMainActivity activity) {
        activity.onOptionsItemSelected(menuItem(activity, R.id.menu_init_add));
        TestSupport.idle();
        return addMonsters(activity);
    }

    @Test
    public void startShowsSavedBattleRefusesLicenceAndFillsDatabase() {
        // Seeds a battle named "Camp" holding one Goblin with initiative 12 before the start.
        InitiativeTest.seedBattle("Camp", new String[] {"Goblin"}, new int[] {12});
        BattleMainActivity activity = TestSupport.start();

        assertEquals("Camp", activity.battle.getBattleName());
        // State 0 is the home screen, reached when the saved battle has combatants.
        assertEquals(0, activity.mainState);
        BattleInitFragment home = (BattleInitFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_BATTLE_INIT_FRAGMENT");
        assertTrue(TestSupport.text(home.getView()).contains("Goblin | 12"));

        String dialogs = TestSupport.dialogs();
        // The licence check is refused, and no database progress dialog is among the dialogs
        // shown.
        assertTrue(dialogs, dialogs.contains(activity.getString(R.string.unlicensed_dialog_body)));
        assertFalse(dialogs, dialogs.contains(activity.getString(R.string.database_progress)));

        // Loader 0 filled the table: read it without the provider.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("pfbattle.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("SELECT MONSTER_NAME FROM MONSTER ORDER BY MONSTER_NAME", null);
        List<String> stored = new ArrayList<String>();
        while (rows.moveToNext()) {
            stored.add(rows.getString(0));
        }
        rows.close();
        db.close();
        assertEquals(ALL, stored);
    }

    @Test
    public void searchTextBooksAndSavedFilterNarrowTheList() {
        BattleMainActivity activity = TestSupport.start();
        // A first start makes an empty battle, whose home screen sends the user to the bestiary.
        assertEquals(activity.getString(R.string.battle_first_name), activity.battle.getBattleName());
        // State 100 is the add-monsters list that a first start opens.
        assertEquals(100, activity.mainState);
        AddMonstersFragment list = addMonsters(activity);
        assertList(list, ALL);

        EditText search = (EditText) list.getView().findViewById(R.id.searchAddMonsters);
        // The upper-case search still finds "Swamp Troll", so the match ignores case.
        search.setText("TROLL");
        assertList(list, Arrays.asList("Swamp Troll"));
        list.getView().findViewById(R.id.addMonstersClear).performClick();
        assertList(list, ALL);

        // Each click toggles one bestiary box; the list shrinks from seven to four, then to two.
        list.getView().findViewById(R.id.chkBestiary2).performClick();
        assertList(list, Arrays.asList("Goblin", "Lantern Sprite", "Storm Wyrm", "Swamp Troll"));
        list.getView().findViewById(R.id.chkBestiary1).performClick();
        assertList(list, Arrays.asList("Lantern Sprite", "Swamp Troll"));

        // The saved filter is set from the home menu, then the list is opened again.
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals(0, activity.mainState);
        SearchFilterDialog filter = openFilter(activity);
        filter.environmentEdit.setText("forest");
        filter.getView().findViewById(R.id.dialog_filter_ok).performClick();
        TestSupport.idle();
        list = reopenList(activity);
        assertList(list, Arrays.asList("Goblin", "Lantern Sprite"));

        activity.onBackPressed();
        TestSupport.idle();
        filter = openFilter(activity);
        // The filter is saved: reopening the dialog shows the previous text.
        assertEquals("forest", filter.environmentEdit.getText().toString());
        filter.environmentEdit.setText("");
        // These are spinner positions, not ratings. With N unticked and no environment text, they
        // leave two monsters.
        filter.crFromSpinner.setSelection(1);
        filter.crToSpinner.setSelection(5);
        filter.alignmentList.setItemChecked(filter.alignmentAdapter.getPosition("N"), false);
        filter.getView().findViewById(R.id.dialog_filter_ok).performClick();
        TestSupport.idle();
        list = reopenList(activity);
        assertList(list, Arrays.asList("Clockwork Sentry", "Swamp Troll"));

        activity.onBackPressed();
        TestSupport.idle();
        filter = openFilter(activity);
        // The spinner and alignment choices are kept across openings of the dialog.
        assertEquals(5, filter.crToSpinner.getSelectedItemPosition());
        assertFalse(filter.alignmentList.isItemChecked(filter.alignmentAdapter.getPosition("N")));
        // A fractional rating falls inside the whole range around it: 1/3 and 1/2 are in 0..1.
        filter.crFromSpinner.setSelection(0);
        filter.crToSpinner.setSelection(1);
        filter.getView().findViewById(R.id.dialog_filter_ok).performClick();
        TestSupport.idle();
        list = reopenList(activity);
        assertList(list, Arrays.asList("Goblin", "Lantern Sprite"));

        activity.onBackPressed();
        TestSupport.idle();
        filter = openFilter(activity);
        // Clear drops the saved filter, so the whole list comes back.
        filter.getView().findViewById(R.id.dialog_filter_clear).performClick();
        TestSupport.idle();
        list = reopenList(activity);
        assertList(list, ALL);
    }

    @Test
    public void longPressTemplateAndTapAddOrShowMonsters() {
        BattleMainActivity activity = TestSupport.start();
        AddMonstersFragment list = addMonsters(activity);
        assertList(list, ALL);
        ListView listView = list.listView;

        int goblin = position(list, "Goblin");
        // Calls the listener directly. A long press adds the monster without a template and shows
        // a toast.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, goblin, goblin);
        assertEquals(1, activity.battle.getCombatants().size());
        assertEquals("Goblin", activity.battle.getCombatants().get(0).getTitle());
        assertEquals(activity.getString(R.string.info_mob_added), ShadowToast.getTextOfLatestToast());

        int troll = position(list, "Swamp Troll");
        View row = list.monsterAdapter.getView(troll, null, listView);
        // The template button on a newly built row opens the chooser. Its items follow
        // MonsterTemplate's order, so the ordinal selects Advanced.
        row.findViewById(R.id.add_monster_template).performClick();
        AlertDialog templates = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_choose_template),
                shadowOf(templates).getTitle().toString());
        shadowOf(templates).clickOnItem(MonsterTemplate.Advanced.ordinal());
        TestSupport.idle();
        BattleParticipant advanced = activity.battle.getCombatants().get(activity.battle.indexOf("Swamp Troll, Advanced"));
        assertEquals(20, ((Integer) advanced.getSheet().armorClass.get("AC")).intValue());
        // Expects 63 + 2 * 6 = 75 hit points as both the maximum and the current value, so the
        // template leaves the troll undamaged.
        assertEquals(63 + 2 * 6, advanced.getMaxHitPoints());
        assertEquals(63 + 2 * 6, advanced.getHitPoints());
        assertEquals("6", advanced.getSheet().challengeRating);

        int sprite = position(list, "Lantern Sprite");
        // A tap opens the details rather than adding the monster.
        listView.performItemClick(list.monsterAdapter.getView(sprite, null, listView), sprite, sprite);
        TestSupport.idle();
        assertEquals(2, activity.mainState);
        MonsterDetailsFragment details = (MonsterDetailsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_BATTLE_MONSTER_DETAILS_FRAGMENT");
        assertTrue(details.readOnly);
        assertTrue(TestSupport.screen(activity).contains("Lantern Sprite"));
        assertEquals(2, activity.battle.getCombatants().size());
        // The tap added nothing: the battle still has two combatants and no Lantern Sprite.
        assertEquals(-1, activity.battle.indexOf("Lantern Sprite"));
    }
}
