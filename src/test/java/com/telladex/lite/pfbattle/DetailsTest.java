/*
 * Checks the monster details screen through the real activity under Robolectric. Each test starts
 * the activity and adds a sample monster with showDetails. It then reads the text views, taps or
 * long-presses stats and sections, and checks the sub-screens, dialogs and the saved battle.
 * mainState and fragment tags are how the tests tell which screen is shown. Attack rolls are
 * random, so rollUntilCritical rolls repeatedly, parses the shown numbers with regular expressions
 * and checks every die against its range and every total against its parts, until a critical comes
 * up.
 */
package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The details screen, its section lists, attack rolls, bonuses and the lite prompt. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * Matches an attack text of total then d20 in brackets: with bonus +2 and a roll of 17 it
     * reads "19 (17)", group 1 being 19 and group 2 being 17.
     */
    private static final Pattern ROLL = Pattern.compile("(-?\\d+) \\((\\d+)\\)");

    /** Adds the monster to the current battle and opens its details as the "show" action does. */
    static void showDetails(BattleMainActivity activity, String id, MonsterTemplate template) {
        // The combatants list is copied before the add so the new combatant is found by
        // comparison, wherever it was placed in the list.
        java.util.ArrayList<BattleParticipant> before = new java.util.ArrayList<BattleParticipant>(activity.battle.getCombatants());
        activity.battle.add(id, id, template);
        TestSupport.idle();
        for (int i = 0; i < activity.battle.getCombatants().size(); i++) {
            if (!before.contains(activity.battle.getCombatants().get(i))) {
                activity.selectMiniature(i);
            }
        }
        TestSupport.idle();
    }

    static String value(BattleMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ValuePickerFragment picker(BattleMainActivity activity) {
        // The value picker is the fragment under the tag "dialog"; null when none is shown.
        return (ValuePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void statBlockShowsTheSampleMonster() {
        BattleMainActivity activity = TestSupport.start();
        showDetails(activity, "Grave Lord", MonsterTemplate.None);

        assertEquals(2, activity.mainState);
        assertEquals("Grave Lord CR 20", value(activity, R.id.detailsName));
        // XP is shown with a thousands separator.
        assertEquals("307,200", value(activity, R.id.detailsXPValue));
        assertEquals("32", value(activity, R.id.detailsACValue));
        assertEquals("16", value(activity, R.id.detailsACValueTouch));
        assertEquals("280", value(activity, R.id.miniatureHPValue));
        assertEquals("27", value(activity, R.id.detailsCMDValue));
        assertEquals("Str 12, Dex 16, Con 10, Int 28, Wis 14, Cha 24", value(activity, R.id.detailsAbilityScores));
        String melee = value(activity, R.id.detailsMeleeValue);
        assertTrue(melee, melee.contains("quarterstaff +11/+6 (1d6+1 plus 1d6)"));
        assertTrue(melee, melee.contains("touch +11 (1d8+5) TOUCH"));
        assertTrue(value(activity, R.id.detailsRangedValue).startsWith("ray +13 (4d6) TOUCH"));
        assertEquals("paralyzing touch (DC 27)", value(activity, R.id.detailsSpecialAttacksValue));
        assertTrue(value(activity, R.id.detailsSpellKnowValue).contains("4th - animate dead"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailsAuras).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.detailsSpellLike).getVisibility());
        // The description goes into a WebView as HTML, so its line breaks must appear as <br> in
        // the last loaded data.
        String description = shadowOf((WebView) activity.findViewById(R.id.detailsTextDescription)).getLastLoadData().data;
        assertTrue(description, description.contains("<br>"));

        // A fractional rating stays as it is; empty sections are hidden.
        activity.onBackPressed();
        TestSupport.idle();
        showDetails(activity, "Goblin", MonsterTemplate.None);
        assertEquals("Goblin CR 1/3", value(activity, R.id.detailsName));
        assertEquals(View.GONE, activity.findViewById(R.id.detailsAuras).getVisibility());
        assertTrue(value(activity, R.id.detailsRangedValue).startsWith("shortbow +4 (1d4/\u00d73)"));
    }

    @Test
    public void sectionListShowsItsTexts() {
        BattleMainActivity activity = TestSupport.start();
        showDetails(activity, "Grave Lord", MonsterTemplate.None);
        // Tapping the feats value opens the section list screen, which is then found by its
        // fragment tag.
        activity.findViewById(R.id.detailsFeatsValue).performClick();
        TestSupport.idle();

        assertEquals(4, activity.mainState);
        MonsterDetailsListFragment list = (MonsterDetailsListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_BATTLE_MONSTER_DETAILS_LIST_SIMPLE_FRAGMENT");
        String screen = TestSupport.screen(activity);
        assertTrue(screen, screen.contains("Grave Lord - Feats | Alertness | Combat Casting | Improved Initiative | Toughness"));
        // Each row is a string array: index 1 holds the entry's text and index 2 is "true" or
        // "false" for whether that text is open.
        assertTrue(list.rows.get(2)[1], list.rows.get(2)[1].contains("+4 on initiative checks"));
        // A tap opens the row's text; a second tap closes it again.
        ListView listView = list.getListView();
        listView.performItemClick(listView.getChildAt(2), 2, 2);
        TestSupport.idle();
        assertEquals("true", list.rows.get(2)[2]);
        // The opened text is shown in the row's bottom WebView.
        WebView web = (WebView) listView.getChildAt(2).findViewById(R.id.web_bottom);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadData().data.contains("+4 on initiative checks"));
        listView.performItemClick(listView.getChildAt(2), 2, 2);
        TestSupport.idle();
        assertEquals("false", list.rows.get(2)[2]);

        activity.onBackPressed();
        TestSupport.idle();
        assertEquals(2, activity.mainState);

        // A defensive ability whose value is a spell page with no anchor is listed too.
        activity.battle.getCombatants().get(0).getSheet().defensiveAbilities.put("spell turning", "../spells/spellTurning.html");
        // The added entry must be listed between the screen's separators like any other ability.
        activity.findViewById(R.id.detailsDefABValue).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.screen(activity), TestSupport.screen(activity).contains("| spell turning |"));
    }

    @Test
    public void attacksRollTotalsAndCriticals() {
        BattleMainActivity activity = TestSupport.start();
        showDetails(activity, "Goblin", MonsterTemplate.None);
        activity.findViewById(R.id.detailsMeleeValue).performClick();
        TestSupport.idle();
        assertEquals(5, activity.mainState);
        BattleMonsterDetailsAttacksFragment attacks = (BattleMonsterDetailsAttacksFragment) activity
                .getSupportFragmentManager().findFragmentByTag("TAG_BATTLE_MONSTER_DETAILS_ATTACKS_FRAGMENT");
        assertTrue(TestSupport.screen(activity).contains("Goblin - Melee | short sword"));
        // short sword +2, 1d4, 19-20/x2
        rollUntilCritical(activity, attacks, 2, 4, 19, 2);

        // Un-highlighting the shot also un-highlights its critical, so nothing is counted.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(1), 1, 0);
        TestSupport.idle();
        // Neither row counts any more, so the total drops to 0.
        assertTrue(totalDamage(activity), totalDamage(activity).contains("Total damage: 0|"));

        activity.onBackPressed();
        TestSupport.idle();
        activity.findViewById(R.id.detailsRangedValue).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.screen(activity).contains("Goblin - Ranged | shortbow"));
        attacks = (BattleMonsterDetailsAttacksFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_BATTLE_MONSTER_DETAILS_ATTACKS_FRAGMENT");
        // shortbow +4, 1d4, 20/x3
        rollUntilCritical(activity, attacks, 4, 4, 20, 3);
    }

    // The texts the total-damage switcher holds (under Robolectric the shown child lags behind).
    private static String totalDamage(BattleMainActivity activity) {
        ViewGroup switcher = (ViewGroup) activity.findViewById(R.id.textTotalDamage);
        return ((TextView) switcher.getChildAt(0)).getText() + "|" + ((TextView) switcher.getChildAt(1)).getText() + "|";
    }

    private static void rollUntilCritical(BattleMainActivity activity, BattleMonsterDetailsAttacksFragment attacks,
            int bonus, int faces, int range, int multiplier) {
        // Returns on the first roll at or above the critical range; with a 19-20 range each roll
        // has a 1 in 10 chance, and with 20 alone 1 in 20, so 600 rolls almost surely reach one.
        for (int i = 0; i < 600; i++) {
            activity.findViewById(R.id.attack_roll).performClick();
            TestSupport.idle();
            // The list of rows for the first attack: row 0 is the plain shot, and row 1, when
            // present, is its critical.
            List<Map<String, String>> shots = (List<Map<String, String>>) attacks.shots.get(0);
            Matcher atk = ROLL.matcher(shots.get(0).get("SHOT_ATK"));
            assertTrue(atk.matches());
            int d20 = Integer.parseInt(atk.group(2));
            assertTrue(d20 >= 1 && d20 <= 20);
            // The shown total is the d20 plus the attack bonus: a roll of 17 with +2 shows 19.
            assertEquals(d20 + bonus, Integer.parseInt(atk.group(1)));
            int damage = Integer.parseInt(shots.get(0).get("SHOT_DMG_TOT"));
            assertTrue(damage >= 1 && damage <= faces);
            int total = damage;
            // Below the range only the plain shot is listed; otherwise a critical row follows.
            if (d20 < range) {
                assertEquals(1, shots.size());
            } else {
                assertEquals(2, shots.size());
                Map<String, String> critical = shots.get(1);
                assertEquals("TRUE", critical.get("SHOT_CRITICAL"));
                // The critical row's name repeats the attack bonus as formatSigned writes it, such
                // as "CRITICAL (+2)".
                assertEquals("CRITICAL (" + BattleTools.formatSigned(bonus) + ")", critical.get("SHOT_NAME"));
                // The critical damage text is its sum followed by the extra dice in brackets, one
                // die per multiplier step beyond one: for ×3 with rolls 3 and 4 it reads "7 (3 +
                // 4)".
                Matcher crit = Pattern.compile("(\\d+) \\((\\d+(?: \\+ \\d+)*)\\)").matcher(critical.get("SHOT_DMG_TOT"));
                assertTrue(critical.get("SHOT_DMG_TOT"), crit.matches());
                String[] extra = crit.group(2).split(" \\+ ");
                assertEquals(multiplier - 1, extra.length);
                int sum = 0;
                for (String e : extra) {
                    int roll = Integer.parseInt(e);
                    assertTrue(roll >= 1 && roll <= faces);
                    sum += roll;
                }
                assertEquals(sum, Integer.parseInt(crit.group(1)));
                total += sum;
            }
            // The total must be the plain damage plus the critical sum: 3 plain and 7 critical
            // read "Total damage: 10".
            assertTrue(totalDamage(activity), totalDamage(activity).contains("Total damage: " + total + "|"));
            if (d20 >= range) {
                return;
            }
        }
        throw new AssertionError("no critical in 600 rolls");
    }

    @Test
    public void longPressedStatTakesABonus() {
        BattleMainActivity activity = TestSupport.start();
        showDetails(activity, "Cave Lizard", MonsterTemplate.None);
        BattleParticipant lizard = activity.battle.getCombatants().get(0);
        // The CMB text also carries the grapple value in brackets.
        assertEquals("3 (grapple 7)", value(activity, R.id.detailsCMBValue));

        activity.findViewById(R.id.detailsACValue).performLongClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // A long press on a stat with several parts offers a choice; item 2 is Touch.
        assertEquals("[AC, Flat Footed, Touch, AC All]", java.util.Arrays.toString(shadowOf(choices).getItems()));
        shadowOf(choices).clickOnItem(2);
        TestSupport.idle();
        ValuePickerFragment picker = picker(activity);
        assertEquals("Touch", ((TextView) picker.getView().findViewById(R.id.picker_title)).getText().toString());
        picker.picker.setValue(3);
        picker.bonusButton.performClick();
        TestSupport.idle();
        // The bonus is kept as text in the combatant's effects, a stat name and signed value ended
        // by a semicolon, and touch AC rises by 3 from 12 to 15.
        assertEquals("Touch +3;", lizard.effects);
        assertEquals("15", value(activity, R.id.detailsACValueTouch));

        // The picker starts from the current bonus; a penalty replaces it.
        activity.findViewById(R.id.detailsACLabelTouch).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        TestSupport.idle();
        picker = picker(activity);
        assertEquals(3, picker.picker.getValue());
        picker.picker.setValue(1);
        // The penalty replaces the +3 rather than adding to it: only Touch -1 is kept, and touch
        // AC is 12 - 1 = 11.
        picker.malusButton.performClick();
        TestSupport.idle();
        assertEquals("Touch -1;", lizard.effects);
        assertEquals("11", value(activity, R.id.detailsACValueTouch));

        // A single stat opens the picker directly; full hit points follow the new maximum.
        activity.findViewById(R.id.miniatureHPValue).performLongClick();
        TestSupport.idle();
        picker = picker(activity);
        assertEquals("HitPoints", ((TextView) picker.getView().findViewById(R.id.picker_title)).getText().toString());
        picker.picker.setValue(5);
        picker.bonusButton.performClick();
        TestSupport.idle();
        // Maximum hit points rise by 5 to 20 and current hit points follow; the saved battle keeps
        // the effects in the order they were given.
        assertEquals("20", value(activity, R.id.miniatureHPValue));
        assertEquals("20", value(activity, R.id.miniatureHPMaxValue));
        assertTrue(activity.getBattleListPrefs().getString(activity.battle.getBattleName(), "")
                .contains("Touch -1;HitPoints +5;"));
    }

    @Test
    public void litePromptForChallengeRatingsThreeToSeventeen() {
        BattleMainActivity activity = TestSupport.start();
        // The state before the prompt; the prompt must leave it unchanged.
        int from = activity.mainState;
        showDetails(activity, "Swamp Troll", MonsterTemplate.None);
        FullAppPromptDialog prompt = (FullAppPromptDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(prompt);
        AlertDialog dialog = (AlertDialog) prompt.getDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.dialogs().contains("Monsters with a challenge rating from 3 to 17 are in the full version only."));
        // The details are left for the screen they were opened from.
        assertEquals(from, activity.mainState);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_BATTLE_MONSTER_DETAILS_FRAGMENT"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The positive button starts a view intent for the full app's store page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.telladex.pfbattle", store.getDataString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();

        // The bounds, as templates move the rating: 3 and 17 are in, 2 and 18 are out.
        Object[][] cases = { { "Clockwork Sentry", MonsterTemplate.Advanced, true },
                { "Storm Wyrm", MonsterTemplate.Young, true }, { "Clockwork Sentry", MonsterTemplate.None, false },
                { "Storm Wyrm", MonsterTemplate.None, false } };
        for (Object[] c : cases) {
            // A prompt left by the previous case is removed first, so the check below sees only a
            // prompt raised by this case's monster.
            if (activity.getSupportFragmentManager().findFragmentByTag("dialog") != null) {
                activity.getSupportFragmentManager().beginTransaction()
                        .remove(activity.getSupportFragmentManager().findFragmentByTag("dialog")).commit();
                TestSupport.idle();
            }
            showDetails(activity, (String) c[0], (MonsterTemplate) c[1]);
            boolean prompted = activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof FullAppPromptDialog;
            assertEquals(c[0] + " " + c[1], c[2], prompted);
            // A prompted monster leaves the state where it was; any other opens its details, with
            // the same state the other tests see after showDetails.
            assertEquals(c[0] + " " + c[1], (Boolean) c[2] ? from : 2, activity.mainState);
        }
    }
}
