/*
 * Drives the miniatures screen of a two-combatant battle under Robolectric and checks what each
 * grid cell shows, the defence and saving-throw hint popups, and the hit point dialog. cell turns
 * an adapter position into a view. hint reads the latest popup and closes it. assertSave parses
 * one save from a hint and checks that its sum adds up. The single test runs its steps in order,
 * because each damage or heal step starts from the hit points the step before it left.
 */
package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The miniatures screen, its hints and the damage dialog. */
@RunWith(RobolectricTestRunner.class)
public class MiniaturesTest {

    /**
     * Idles first so that pending layout and adapter updates are applied before a view is picked.
     */
    private static View cell(GridView grid, int position) {
        TestSupport.idle();
        // GridView children cover only the visible positions, so the adapter position is shifted
        // by the first visible one. For example, first visible 0 and position 1 give child 1.
        int offset = position - grid.getFirstVisiblePosition();
        if (offset >= 0 && offset < grid.getChildCount()) {
            return grid.getChildAt(offset);
        }
        // A position with no visible child gets a new view built by the adapter from its current
        // data. That view is not attached to the grid.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static String hint() {
        // Robolectric's application shadow tracks the most recently created PopupWindow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no hint shown", popup != null && popup.isShowing());
        String shown = ((TextView) popup.getContentView()).getText().toString();
        // Dismissing after reading means a later call with no new popup fails the isShowing check
        // instead of reading the old text again.
        popup.dismiss();
        return shown;
    }

    /** Each save reads "Name: total (roll+bonus)" with a d20 roll that adds up. */
    private static void assertSave(String hint, String name, int bonus) {
        // Groups are total, roll and signed bonus. For example, "Ref: 12 (5+7)" gives 12, 5 and
        // "+7".
        Matcher m = Pattern.compile(name + ": (-?\\d+) \\((\\d+)([+-]\\d+)\\)").matcher(hint);
        assertTrue(hint, m.find());
        int total = Integer.parseInt(m.group(1));
        int roll = Integer.parseInt(m.group(2));
        // The bonus keeps its minus sign but drops a plus sign before parsing, so "+7" becomes 7
        // and "-1" stays -1.
        assertEquals(bonus, Integer.parseInt(m.group(3).replace("+", "")));
        assertTrue(hint, roll >= 1 && roll <= 20);
        // The total must equal roll plus bonus. In the example, 5 + 7 = 12.
        assertEquals(hint, roll + bonus, total);
    }

    private static HitPointsDialog openDamage(BattleMainActivity activity, GridView grid, int position) {
        cell(grid, position).findViewById(R.id.btnMiniDMG).performClick();
        TestSupport.idle();
        return (HitPointsDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void miniaturesShowDefencesSavesAndTakeDamage() {
        // Seeds a stored battle named Grove with two named combatants and the numbers given
        // alongside them, before the activity starts and loads it.
        InitiativeTest.seedBattle("Grove", new String[] {"Lantern Sprite", "Swamp Troll"}, new int[] {20, 10});
        BattleMainActivity activity = TestSupport.start();
        InitiativeTest.button(activity.getSupportFragmentManager().findFragmentByTag("TAG_BATTLE_INIT_FRAGMENT")
                .getView(), "Miniatures").performClick();
        TestSupport.idle();
        // Pressing the Miniatures button must switch the activity's mainState to 1.
        assertEquals(1, activity.mainState);
        GridView grid = (GridView) activity.findViewById(R.id.miniaturesGrid);
        assertEquals(2, grid.getAdapter().getCount());

        View sprite = cell(grid, 0);
        assertEquals("Lantern Sprite", text(sprite, R.id.miniatureTitle));
        // Expected values are the sprite's armor class, flat-footed and touch, then current and
        // maximum hit points and spell resistance.
        assertEquals("16", text(sprite, R.id.miniatureACValue));
        assertEquals("12", text(sprite, R.id.miniatureACValueFlatFooted));
        assertEquals("16", text(sprite, R.id.miniatureACValueTouch));
        assertEquals("5", text(sprite, R.id.miniatureHPValue));
        assertEquals("5", text(sprite, R.id.miniatureHPMaxValue));
        assertEquals("11", text(sprite, R.id.miniatureSRValue));
        assertEquals(View.VISIBLE, sprite.findViewById(R.id.miniatureSRValue).getVisibility());
        View troll = cell(grid, 1);
        assertEquals("63", text(troll, R.id.miniatureHPValue));
        // A combatant without spell resistance has the field hidden (GONE) rather than left blank.
        assertEquals(View.GONE, troll.findViewById(R.id.miniatureSRValue).getVisibility());

        sprite.findViewById(R.id.btnMiniDefenses).performClick();
        String defences = hint();
        // The resistances section is marked by its label followed by a closing bracket.
        assertTrue(defences, defences.contains(activity.getString(R.string.monster_resist) + "]"));
        assertTrue(defences, defences.contains("fire 5;"));
        assertTrue(defences, defences.contains("blur of light;"));
        assertTrue(defences, defences.contains("light sensitivity;"));

        sprite.findViewById(R.id.btnMiniTS).performClick();
        String saves = hint();
        // The saves hint opens with a bracketed heading and closes with the conditional modifier.
        assertTrue(saves, saves.startsWith("[" + activity.getString(R.string.monster_ts_ext) + "]"));
        assertSave(saves, activity.getString(R.string.monster_for), -1);
        assertSave(saves, activity.getString(R.string.monster_ref), 7);
        assertSave(saves, activity.getString(R.string.monster_will), 4);
        assertTrue(saves, saves.endsWith("vs. enchantments +2"));

        int green = activity.getResources().getColor(R.color.green);
        int white = activity.getResources().getColor(R.color.white);
        // Hit points are drawn green at full health and white once below the maximum.
        assertEquals(green, ((TextView) sprite.findViewById(R.id.miniatureHPValue)).getCurrentTextColor());
        HitPointsDialog damage = openDamage(activity, grid, 0);
        // Inflicting 3 on 5 hit points leaves 2.
        damage.hpEdit.setText("3");
        damage.getView().findViewById(R.id.dialog_inflict).performClick();
        TestSupport.idle();
        // The cell is fetched again because the grid may have rebuilt its views after the change.
        sprite = cell(grid, 0);
        assertEquals("2", text(sprite, R.id.miniatureHPValue));
        assertEquals(white, ((TextView) sprite.findViewById(R.id.miniatureHPValue)).getCurrentTextColor());
        assertEquals(activity.getString(R.string.info_inflicted),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        damage = openDamage(activity, grid, 0);
        // A reopened dialog starts with an empty field and does not keep the 3 typed last time.
        assertEquals("", damage.hpEdit.getText().toString());
        damage.hpEdit.setText("10");
        damage.getView().findViewById(R.id.dialog_heal).performClick();
        TestSupport.idle();
        sprite = cell(grid, 0);
        // Healing 10 from 2 stops at the maximum of 5 instead of reaching 12.
        assertEquals("5", text(sprite, R.id.miniatureHPValue));
        assertEquals(green, ((TextView) sprite.findViewById(R.id.miniatureHPValue)).getCurrentTextColor());
        // Only the sprite changed: the troll's 63 hit points are untouched.
        assertEquals(63, activity.battle.getCombatants().get(1).getHitPoints());

        // A player character whose touch AC and Will were left empty shows them as 0.
        java.util.HashMap<String, String> pc = new java.util.HashMap<String, String>();
        // Key and value pairs laid out flat; the loop below steps by two to fill the map.
        String[] fields = { "NAME", "Kyra", "INIT", "0", "HP", "24", "AC", "16", "AC_FLAT", "15", "AC_TOUCH", "",
                "FORT", "5", "REF", "2", "WILL", "", "IS_NPC", "false" };
        for (int i = 0; i < fields.length; i += 2) {
            pc.put(fields[i], fields[i + 1]);
        }
        // addMonstersFromMaps takes a list of field maps, here holding a single player character.
        activity.addMonstersFromMaps(new java.util.ArrayList<java.util.HashMap<String, String>>(java.util.Arrays.asList(pc)));
        // Kyra's grid position is looked up by name instead of being assumed.
        View kyra = cell(grid, activity.battle.indexOf("Kyra"));
        assertEquals("15", text(kyra, R.id.miniatureACValueFlatFooted));
        // The empty touch AC is shown as 0 while the filled flat-footed value stays 15.
        assertEquals("0", text(kyra, R.id.miniatureACValueTouch));
        kyra.findViewById(R.id.btnMiniTS).performClick();
        saves = hint();
        assertSave(saves, activity.getString(R.string.monster_ref), 2);
        // The empty Will save is read as a bonus of 0, so total and roll must match.
        assertSave(saves, activity.getString(R.string.monster_will), 0);
    }
}
