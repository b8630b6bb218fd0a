/*
 * Builds a battle with varied combatants (a plain monster, templated ones, one from a "My/" source
 * and a player character made from a map), changes their hit points, conditions, effects and the
 * round and turn, and saves it. It then compares a text snapshot of the battle after switching
 * battles and after a fresh activity start. snapshot writes a header line and then one line per
 * combatant with the fields its row and details show, so any field lost in saving or loading shows
 * up as a list difference.
 */
package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/** A saved battle loads back the same, by switching and by a fresh start. */
@RunWith(RobolectricTestRunner.class)
public class SavedBattleTest {

    /** What a battle shows: its place in the fight and, per combatant, what its rows and details show. */
    private static ArrayList<String> snapshot(Battle battle) {
        ArrayList<String> out = new ArrayList<String>();
        out.add(battle.getBattleName() + " round " + battle.getRound() + " turn " + battle.getTurn());
        for (BattleParticipant p : battle.getCombatants()) {
            // When cacheEnabled is set the sheet part is left empty and only the cached values at
            // the end count. Otherwise AC, touch AC and challenge rating are read from the sheet.
            String sheet = p.cacheEnabled ? "" : p.getSheet().armorClass.get("AC") + "/" + p.getSheet().armorClass.get("TOUCH")
                    + " cr " + p.getSheet().challengeRating;
            out.add(p.getTitle() + " | " + p.getSourceName() + " | " + p.template + " | hp " + p.getHitPoints() + "/"
                    + p.getMaxHitPoints() + " | init " + p.getInitiativeRoll() + "+" + p.getInitiativeBonus() + " | "
                    + p.effects + " | " + (p.conditions == null ? "{}" : new TreeMap(p.conditions)) + " | " + sheet
                    + " | npc " + p.isNpc + " " + p.cachedArmorClass + " " + p.cachedSaves);
        }
        return out;
    }

    @Test
    public void aSavedBattleLoadsBackTheSame() {
        BattleMainActivity activity = TestSupport.start();
        Battle battle = activity.battle;
        String name = battle.getBattleName();
        battle.add("Goblin", "Goblin", MonsterTemplate.None);
        battle.add("Cave Lizard", "Cave Lizard", MonsterTemplate.Advanced);
        battle.add("My/Goblin", "Goblin Chief", MonsterTemplate.Advanced);
        HashMap<String, String> pc = new HashMap<String, String>();
        // Key and value pairs in one flat array; the loop reads them two at a time into the map.
        String[] values = { "NAME", "Valeros", "INIT", "2", "HP", "30", "AC", "18", "AC_FLAT", "16", "AC_TOUCH", "12",
            "FORT", "6", "REF", "3", "WILL", "1", "IS_NPC", "false" };
        for (int i = 0; i < values.length; i += 2) {
            pc.put(values[i], values[i + 1]);
        }
        battle.addFromMap(pc);
        BattleParticipant goblin = battle.getCombatants().get(battle.indexOf("Goblin"));
        // Found by source name, because the templated lizard's title differs from its name.
        BattleParticipant lizard = null;
        for (BattleParticipant p : battle.getCombatants()) {
            if (p.getSourceName() != null && p.getSourceName().equals("Cave Lizard")) {
                lizard = p;
            }
        }
        battle.damage(goblin, 3);
        battle.damage(battle.getCombatants().get(battle.indexOf("Valeros")), 7);
        goblin.conditions = new HashMap();
        goblin.conditions.put("blinded", Integer.valueOf(6));
        // Applies the effects after the condition is set, so the saved state includes what the
        // condition changes.
        goblin.applyEffects(true);
        lizard.effects = "AC +2;CR +1;";
        lizard.applyEffects(true);
        battle.damage(lizard, 4);
        battle.setRound(3);
        battle.setTurn(2);
        assertTrue(battle.save());
        ArrayList<String> before = snapshot(battle);
        // One header line plus four combatants.
        assertEquals(5, before.size());

        // Switch away and back.
        activity.addBattle("Other");
        TestSupport.idle();
        assertEquals("Other", activity.battle.getBattleName());
        activity.loadBattle(name);
        TestSupport.idle();
        assertEquals(before, snapshot(activity.battle));

        // A fresh start reads the first saved battle ("First battle" before "Other").
        BattleMainActivity fresh = Robolectric.buildActivity(BattleMainActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(before, snapshot(fresh.battle));
        // The damaged templated lizard and the templated my mob keep their hit points and title.
        String restored = snapshot(fresh.battle).toString();
        assertTrue(restored, restored.contains("Goblin Chief | My/Goblin | Advanced")
                && restored.contains("Cave Lizard, Advanced | Cave Lizard | Advanced | hp 15/19"));
        assertTrue(BattlesTest.shown(fresh).contains("Valeros"));
    }
}
