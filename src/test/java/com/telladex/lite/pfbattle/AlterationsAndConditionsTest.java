/*
 * Drives BattleMainActivity under Robolectric through the alterations screen (mainState 6) and the
 * conditions screen (mainState 7), tapping real views and running the looper with TestSupport.idle
 * after each step. The alterations tests add, edit, delete and save rows, then check the
 * combatant's effects string, the details values, the saved battle preferences and the
 * save-as-my-mob path with its name rules. The conditions tests start from a miniatures screen
 * holding one Goblin. They set end rounds through the value picker and check apply, cancel, the
 * glossary dialogs, and that a condition ends when its round comes.
 */
package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telladex.lite.pfbattle.database.MonsterDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** A combatant's alterations and conditions. */
@RunWith(RobolectricTestRunner.class)
public class AlterationsAndConditionsTest {

    /**
     * The item is looked up in the options menu Robolectric recorded, so a combatant's details
     * must already be showing. Selecting it moves mainState to 6, and the fragment is fetched by
     * tag so tests can read its alterations and actionNames.
     */
    private static BattleAlterationsFragment openAlterations(BattleMainActivity activity) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_details_alter);
        assertNotNull(item);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        TestSupport.idle();
        assertEquals(6, activity.mainState);
        return (BattleAlterationsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_BATTLE_MONSTER_ALTERATIONS_FRAGMENT");
    }

    /**
     * getChildAt counts only rows currently laid out, so position is relative to the first visible
     * row; the lists here hold at most three rows, read from the top.
     */
    private static View row(BattleMainActivity activity, int position) {
        return ((ListView) activity.findViewById(android.R.id.list)).getChildAt(position);
    }

    /** Taps a row's bonus and picks a value in the picker. */
    private static void setBonus(BattleMainActivity activity, int position, int value, boolean penalty) {
        // The tap opens a ValuePickerFragment tagged "dialog". The picker holds the magnitude and
        // the button gives the sign, so value 2 with penalty shows as "-2".
        row(activity, position).findViewById(R.id.alterationBonus).performClick();
        TestSupport.idle();
        ValuePickerFragment picker = (ValuePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        picker.picker.setValue(value);
        (penalty ? picker.malusButton : picker.bonusButton).performClick();
        TestSupport.idle();
    }

    @Test
    public void alterationsAreAddedChangedRemovedAndSaved() {
        BattleMainActivity activity = TestSupport.start();
        DetailsTest.showDetails(activity, "Cave Lizard", MonsterTemplate.None);
        BattleParticipant lizard = activity.battle.getCombatants().get(0);
        BattleAlterationsFragment alterations = openAlterations(activity);

        // Each tap appends a row with bonus +0; one idle after the three taps is enough, as the
        // count of 3 shows.
        View add = activity.findViewById(R.id.alterations_add);
        add.performClick();
        add.performClick();
        add.performClick();
        TestSupport.idle();
        assertEquals(3, alterations.alterations.size());
        assertEquals("+0", ((TextView) row(activity, 2).findViewById(R.id.alterationBonus)).getText().toString());

        // New rows start on AC; Strength is chosen by its index in actionNames, so this follows
        // that array's order.
        Spinner action = (Spinner) row(activity, 0).findViewById(R.id.alterationAction);
        assertEquals("AC", action.getSelectedItem());
        action.setSelection(java.util.Arrays.asList(alterations.actionNames).indexOf("Strength"));
        TestSupport.idle();
        // Row 0 becomes Strength +4 and row 1 becomes AC -2.
        setBonus(activity, 0, 4, false);
        setBonus(activity, 1, 2, true);
        // The third row goes again, and the rows are numbered anew.
        row(activity, 2).findViewById(R.id.alterations_delete).performClick();
        TestSupport.idle();
        assertEquals(2, alterations.alterations.size());

        activity.findViewById(R.id.alterations_save).performClick();
        TestSupport.idle();
        // Saving writes each remaining row as "name signed-bonus;" in list order into the
        // combatant's effects and returns to the details screen, state 2.
        assertEquals("Strength +4;AC -2;", lizard.effects);
        assertEquals(2, activity.mainState);
        // Strength +4 adds 2 to the modifier, so the bite goes from +3 and 1d6+3 (seen once the
        // Strength row is removed) to +5 and 1d6+5.
        assertTrue(DetailsTest.value(activity, R.id.detailsMeleeValue).startsWith("bite +5 (1d6+5 plus 1d4)"));
        assertTrue(DetailsTest.value(activity, R.id.detailsSkillsValue).startsWith("Climb 12"));
        // The battle list preferences, keyed by battle name, hold the saved battle, so the effects
        // persist with it.
        assertTrue(activity.getBattleListPrefs().getString(activity.battle.getBattleName(), "").contains("Strength +4;AC -2;"));

        // Opened again, the list shows the saved alterations; removing one and saving drops it.
        openAlterations(activity);
        assertEquals("Strength", ((Spinner) row(activity, 0).findViewById(R.id.alterationAction)).getSelectedItem());
        assertEquals("-2", ((TextView) row(activity, 1).findViewById(R.id.alterationBonus)).getText().toString());
        row(activity, 0).findViewById(R.id.alterations_delete).performClick();
        TestSupport.idle();
        activity.findViewById(R.id.alterations_save).performClick();
        TestSupport.idle();
        // With only AC -2 left the sheet is rebuilt from the base: AC 14 - 2 = 12, and the bite
        // falls back to +3.
        assertEquals("AC -2;", lizard.effects);
        assertEquals("12", DetailsTest.value(activity, R.id.detailsACValue));
        assertEquals("bite +3 (1d6+3 plus 1d4)", DetailsTest.value(activity, R.id.detailsMeleeValue));
    }

    @Test
    public void saveAsMyMobKeepsTheNameRules() {
        BattleMainActivity activity = TestSupport.start();
        DetailsTest.showDetails(activity, "Cave Lizard", MonsterTemplate.None);
        openAlterations(activity);
        activity.findViewById(R.id.alterations_add).performClick();
        TestSupport.idle();
        // This single AC +3 row is what the saved mob must carry.
        setBonus(activity, 0, 3, false);
        TextView name = (TextView) activity.findViewById(R.id.alterations_save_as_name);
        View saveAs = activity.findViewById(R.id.alterations_save_as);

        // Three letters or fewer, once trimmed, are refused.
        name.setText("  Liz ");
        saveAs.performClick();
        TestSupport.idle();
        // The short name gets the same toast as a taken name; the screen stays on alterations and
        // nothing is stored.
        assertEquals("A mob with this name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(6, activity.mainState);
        assertFalse(activity.alterationsPrefs.contains("Liz"));

        // Trimmed, " Lizy " has four letters and passes; the trimmed form is the key checked
        // below.
        name.setText(" Lizy ");
        saveAs.performClick();
        TestSupport.idle();
        assertEquals("Saved in My mobs", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.mainState);
        // The mob's alterations go to the "alterations_new" preferences under its name, and the
        // current combatant keeps the same effects.
        assertEquals("AC +3;", activity.getSharedPreferences("alterations_new", Context.MODE_MULTI_PROCESS).getString("Lizy", null));
        assertEquals("AC +3;", activity.battle.getCombatants().get(0).effects);
        MonsterDatabase database = new MonsterDatabase(activity);
        // The database maps the new name to a "My/" id built from the base monster's name.
        assertEquals("My/Cave Lizard", database.getMonsterId("Lizy"));
        database.close();
        // The my mob comes back with its alterations.
        BattleParticipant mob = activity.battle.createCombatant("My/Cave Lizard", "Lizy", MonsterTemplate.None);
        // Created from that id, the mob comes back with its alteration applied: 14 + 3 = 17.
        assertEquals(17, mob.getSheet().armorClass.get("AC"));

        // A name in use is refused.
        openAlterations(activity);
        ((TextView) activity.findViewById(R.id.alterations_save_as_name)).setText("Lizy");
        activity.findViewById(R.id.alterations_save_as).performClick();
        TestSupport.idle();
        assertEquals("A mob with this name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(6, activity.mainState);
    }

    /** The miniatures screen of a battle holding one Goblin, at round 1. */
    private static BattleMainActivity goblinMiniatures() {
        // Adds a Goblin, leaves to the initiative list (state 0), then opens the miniatures screen
        // (state 1), where the conditions button is.
        BattleMainActivity activity = TestSupport.start();
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals(0, activity.mainState);
        activity.findViewById(R.id.goMiniatures).performClick();
        TestSupport.idle();
        assertEquals(1, activity.mainState);
        return activity;
    }

    private static ConditionsFragment openConditions(BattleMainActivity activity) {
        activity.findViewById(R.id.btnMiniConditions).performClick();
        TestSupport.idle();
        assertEquals(7, activity.mainState);
        return (ConditionsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_BATTLE_MONSTER_CONDITIONS_FRAGMENT");
    }

    private static View conditionRow(BattleMainActivity activity, Condition condition) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Scrolling to the ordinal lays the row out, which assumes the rows follow the Condition
        // enum order. The checkbox text, equal to the enum name, then picks it among the visible
        // rows.
        list.setSelection(condition.ordinal());
        TestSupport.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.conditions_name);
            if (box.getText().toString().equals(condition.name())) {
                return list.getChildAt(i);
            }
        }
        // A row not found among the laid-out children fails the test instead of returning null.
        throw new AssertionError(condition + " not shown");
    }

    @Test
    public void conditionsAreCheckedAppliedCancelledAndExplained() {
        BattleMainActivity activity = goblinMiniatures();
        BattleParticipant goblin = activity.battle.getCombatants().get(0);
        ConditionsFragment conditions = openConditions(activity);
        assertTrue(TestSupport.screen(activity).contains("Conditions: Goblin"));
        assertEquals(Condition.values().length, conditions.rows.size());

        // blinded until round 3: the picker starts above the current round.
        View blinded = conditionRow(activity, Condition.blinded);
        blinded.findViewById(R.id.conditions_round).performClick();
        TestSupport.idle();
        ValuePickerFragment picker = (ValuePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // At round 1 the lowest end round offered is 2, and the penalty button is hidden because a
        // round takes no sign.
        assertEquals(2, picker.picker.getMinValue());
        assertEquals(View.GONE, picker.malusButton.getVisibility());
        picker.picker.setValue(3);
        picker.bonusButton.performClick();
        TestSupport.idle();
        blinded = conditionRow(activity, Condition.blinded);
        // Picking a round also checks the condition; the row is looked up again because the list
        // may have rebuilt its views.
        assertEquals("3", ((TextView) blinded.findViewById(R.id.conditions_round)).getText().toString());
        assertTrue(((CheckBox) blinded.findViewById(R.id.conditions_name)).isChecked());
        // Custom1 is only checked, with no round picked; OK stores it with round 99.
        conditionRow(activity, Condition.Custom1).findViewById(R.id.conditions_name).performClick();

        // The detail button shows the glossary text, the name normalised as the provider does.
        conditionRow(activity, Condition.blinded).findViewById(R.id.conditions_show).performClick();
        TestSupport.idle();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("blinded", shadowOf(detail).getTitle().toString());
        String text = shadowOf((WebView) shadowOf(detail).getView()).getLastLoadData().data;
        assertTrue(text, text.startsWith("<p>Cannot see: -2 to AC"));
        detail.dismiss();
        conditionRow(activity, Condition.energy_drained).findViewById(R.id.conditions_show).performClick();
        TestSupport.idle();
        detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("energy_drained", shadowOf(detail).getTitle().toString());
        text = shadowOf((WebView) shadowOf(detail).getView()).getLastLoadData().data;
        assertTrue(text, text.startsWith("<p>Carries negative levels"));
        detail.dismiss();

        // OK applies: DEX 13 loses its +1, then -2 to every AC.
        activity.findViewById(R.id.conditions_ok).performClick();
        TestSupport.idle();
        assertEquals(1, activity.mainState);
        HashMap<String, Integer> expected = new HashMap<String, Integer>();
        expected.put("blinded", 3);
        expected.put("Custom1", 99);
        assertEquals(expected, goblin.conditions);
        // The Goblin's AC of 16 loses 1 with the Dex bonus and 2 more for blinded: 16 - 1 - 2 =
        // 13.
        assertEquals("13", ((TextView) activity.findViewById(R.id.miniatureACValue)).getText().toString());
        assertEquals("9", ((TextView) activity.findViewById(R.id.miniatureACValueTouch)).getText().toString());
        assertEquals("5", goblin.getSheet().skills.get(0).get("SKILL_BONUS"));

        // Cancel drops the changes.
        openConditions(activity);
        // Blinded is unchecked and prone checked, then Cancel; the map and AC below stay as
        // applied before, so neither edit reached the combatant.
        conditionRow(activity, Condition.blinded).findViewById(R.id.conditions_name).performClick();
        conditionRow(activity, Condition.prone).findViewById(R.id.conditions_name).performClick();
        activity.findViewById(R.id.conditions_cancel).performClick();
        TestSupport.idle();
        assertEquals(1, activity.mainState);
        assertEquals(expected, goblin.conditions);
        assertEquals("13", ((TextView) activity.findViewById(R.id.miniatureACValue)).getText().toString());
    }

    /** Taps the initiative list's Next button. */
    private static void nextTurn(BattleMainActivity activity) {
        // The Next button is found by its text among the bar's children, each read as a TextView.
        // If no child matches, nothing is clicked and the round checks fail.
        android.view.ViewGroup bar = (android.view.ViewGroup) activity.findViewById(R.id.battle_init_command_layout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ("Next".equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
        TestSupport.idle();
    }

    @Test
    public void conditionEndsOnItsRound() {
        BattleMainActivity activity = goblinMiniatures();
        BattleParticipant goblin = activity.battle.getCombatants().get(0);
        openConditions(activity);
        // Shaken is set to end on round 3, applied with OK, then the test goes back to the
        // initiative list.
        conditionRow(activity, Condition.shaken).findViewById(R.id.conditions_round).performClick();
        TestSupport.idle();
        ValuePickerFragment picker = (ValuePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        picker.picker.setValue(3);
        picker.bonusButton.performClick();
        TestSupport.idle();
        activity.findViewById(R.id.conditions_ok).performClick();
        TestSupport.idle();
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals(0, activity.mainState);

        // One combatant: each turn is a new round.
        nextTurn(activity);
        TestSupport.idle();
        // Round 2 comes before the end round, so shaken stays.
        assertEquals(2, activity.battle.getRound());
        assertEquals(Integer.valueOf(3), goblin.conditions.get("shaken"));
        nextTurn(activity);
        TestSupport.idle();
        // When round 3 begins the condition is removed, and a toast names it.
        assertEquals(3, activity.battle.getRound());
        assertNull(goblin.conditions.get("shaken"));
        assertEquals("shaken;  terminated.", ShadowToast.getTextOfLatestToast());
        // The shaken penalty went with it.
        assertEquals("3/1/-1", goblin.getSheet().fortitude.get("FORTITUDE") + "/" + goblin.getSheet().reflex.get("REFLEX")
                + "/" + goblin.getSheet().will.get("WILL"));
        // The saved battle is rewritten without the condition.
        assertFalse(activity.getBattleListPrefs().getString(activity.battle.getBattleName(), "").contains("shaken"));

        activity.findViewById(R.id.goMiniatures).performClick();
        TestSupport.idle();
        openConditions(activity);
        assertFalse(((CheckBox) conditionRow(activity, Condition.shaken).findViewById(R.id.conditions_name)).isChecked());
    }
}
