package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telladex.bestiary.Attack;
import com.telladex.bestiary.Monster;
import com.telladex.bestiary.MonsterLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules of templates, effects and conditions in BattleParticipant. */
@RunWith(RobolectricTestRunner.class)
public class BattleParticipantRulesTest {

    private static Monster sheet(String id) throws Exception {
        // Each call reads the asset again, with its own loader.
        return BattleTools.loadMonster(RuntimeEnvironment.getApplication(), id, new MonsterLoader());
    }

    /** A combatant made as Battle.createCombatant makes one. */
    private static BattleParticipant participant(String id, MonsterTemplate template) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return new BattleParticipant(id, sheet(id), template, 1, context);
    }

    private static Attack melee(Monster sheet, String group) {
        return ((List<Attack>) sheet.meleeAttacks.get(group)).get(0);
    }

    private static String skill(Monster sheet, String name) {
        for (Map<String, String> skill : sheet.skills) {
            if (skill.get("SKILL_NAME").equals(name)) {
                return skill.get("SKILL_BONUS");
            }
        }
        // Returns null when no skill has exactly that name.
        return null;
    }

    @Test
    public void advancedTemplateAndCmbAlterationChangeTheManeuversShown() {
        BattleMainActivity activity = TestSupport.start();
        DetailsTest.showDetails(activity, "Cave Lizard", MonsterTemplate.Advanced);
        assertEquals("Cave Lizard, Advanced CR 2", DetailsTest.value(activity, R.id.detailsName));
        assertEquals("18", DetailsTest.value(activity, R.id.detailsACValue));
        assertEquals("12", DetailsTest.value(activity, R.id.detailsACValueFlatFooted));
        assertEquals("19 (19 vs. trip)", DetailsTest.value(activity, R.id.detailsCMDValue));
        assertTrue(DetailsTest.value(activity, R.id.detailsCMBValue).startsWith("5 (grapple 7"));
        assertEquals("3", DetailsTest.value(activity, R.id.detailsBaseAtkValue));
        assertEquals("19", DetailsTest.value(activity, R.id.miniatureHPValue));
        assertEquals("8", DetailsTest.value(activity, R.id.detailsFortitudeValue));
        assertTrue(DetailsTest.value(activity, R.id.detailsMeleeValue).startsWith("bite +5 (1d6+5 plus 1d4)"));
        assertTrue(DetailsTest.value(activity, R.id.detailsSkillsValue).startsWith("Climb +12, Perception +7"));

        // A CMB alteration, then a CMD one: each reloads the sheet, so the template counts once.
        int[][] steps = { { R.id.detailsCMBValue, 2 }, { R.id.detailsCMD, 1 } };
        for (int[] step : steps) {
            // A long click on the CMB value or on the CMD label opens the picker for that
            // alteration.
            activity.findViewById(step[0]).performLongClick();
            TestSupport.idle();
            ValuePickerFragment picker = (ValuePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
            picker.picker.setValue(step[1]);
            picker.bonusButton.performClick();
            TestSupport.idle();
        }
        // Effects add up in the order they were made.
        assertEquals("CMB +2;CMD +1;", activity.battle.getCombatants().get(0).effects);
        // CMB goes from 5 to 7 and CMD from 19 to 20, while grapple, vs. trip and AC 18 stay the
        // same.
        assertTrue(DetailsTest.value(activity, R.id.detailsCMBValue).startsWith("7 (grapple 7"));
        assertEquals("20 (19 vs. trip)", DetailsTest.value(activity, R.id.detailsCMDValue));
        assertEquals("18", DetailsTest.value(activity, R.id.detailsACValue));
        assertEquals("Cave Lizard, Advanced CR 2", DetailsTest.value(activity, R.id.detailsName));
    }

    @Test
    public void sizeAndAgeTemplatesFollowTheirTables() throws Exception {
        // Giant: +2 Fort, -1 Ref, +2 climb and swim, -1 Dex skills, +2 melee attack and damage.
        Monster giant = participant("Cave Lizard", MonsterTemplate.Giant).getSheet();
        assertEquals("2", giant.challengeRating);
        // Base 15 hit points.
        assertEquals(Integer.valueOf(19), giant.hitPoints);
        // Base Fort 6 +2 and base Ref 5 -1.
        assertEquals(8, giant.fortitude.get("FORTITUDE"));
        assertEquals(4, giant.reflex.get("REFLEX"));
        assertEquals("+12", skill(giant, "Climb"));
        assertEquals("+8", skill(giant, "Stealth"));
        // The bite is +3 (1d6+3) before the template.
        assertEquals(Integer.valueOf(5), melee(giant, "bite").attacks[0]);
        assertEquals("1d6+5", melee(giant, "bite").damage);
        // CMB stays at its base of 3 although melee rose by 2.
        assertEquals(3, giant.combatManeuverBonus.get("CMB_BASE"));

        // Young: one CR less, -2 Fort and Will, +2 Ref, Dex skills up and others down, melee down
        // but ranged up.
        BattleParticipant young = participant("Clockwork Sentry", MonsterTemplate.Young);
        Monster sentry = young.getSheet();
        assertEquals("Clockwork Sentry, Young", young.getTitle());
        assertEquals("1", sentry.challengeRating);
        assertEquals(Integer.valueOf(27), sentry.hitPoints);
        assertEquals(-2, sentry.fortitude.get("FORTITUDE"));
        assertEquals(3, sentry.reflex.get("REFLEX"));
        assertEquals("+2", skill(sentry, "Perception"));
        assertEquals(Integer.valueOf(3), melee(sentry, "2 slams").attacks[0]);
        assertEquals("1d6+1", melee(sentry, "2 slams").damage);
        assertEquals(Integer.valueOf(5), ((List<Attack>) sentry.rangedAttacks.get("light crossbow")).get(0).attacks[0]);
    }

    @Test
    public void outsiderTemplatesAddDefensesAndSmite() throws Exception {
        // Fiendish on a 1/2 CR sprite (2 hit dice): CR 0, the lowest tier (fire 5 kept, cold 5, no
        // DR), its higher SR kept, darkvision added, smite good.
        Monster sprite = participant("Lantern Sprite", MonsterTemplate.Fiendish).getSheet();
        assertEquals("0", sprite.challengeRating);
        assertEquals(Integer.valueOf(11), sprite.spellResistance);
        assertEquals(5, sprite.resistances.get("fire"));
        assertEquals(5, sprite.resistances.get("cold"));
        assertEquals("", sprite.damageReduction);
        assertTrue(sprite.senses.toString(), sprite.senses.toString().contains("darkvision 60 ft."));
        assertTrue(sprite.specialAttacks.toString().contains("Smite good"));
        assertEquals("Fiendish", sprite.specialAbilities.get("Fiendish Template"));

        // Celestial on a 20 hit dice wyrm: the top tier, an existing DR kept with the new one after ";",
        // its own darkvision not doubled.
        Monster wyrm = participant("Storm Wyrm", MonsterTemplate.Celestial).getSheet();
        assertEquals("19", wyrm.challengeRating);
        assertEquals("15/magic;10/evil", wyrm.damageReduction);
        assertEquals(Integer.valueOf(29), wyrm.spellResistance);
        int darkvision = 0;
        // Darkvision entries are counted, since exactly one must remain.
        for (Map<String, String> sense : wyrm.senses) {
            darkvision += sense.get("SENSE_NAME").contains("darkvision") ? 1 : 0;
        }
        assertEquals(1, darkvision);

        // A resistance above the template's stays; SR is at least CR + 5.
        BattleParticipant lizard = participant("Cave Lizard", MonsterTemplate.None);
        // The template is set by hand, and setSheet then applies it to the sheet passed in.
        lizard.template = MonsterTemplate.Resolute;
        Monster base = sheet("Cave Lizard");
        base.resistances.put("fire", 20);
        lizard.setSheet(base);
        // The sheet passed in is changed in place.
        assertEquals(20, base.resistances.get("fire"));
        assertEquals(5, base.resistances.get("acid"));
        // CR 1 + 5.
        assertEquals(Integer.valueOf(6), base.spellResistance);
    }

    @Test
    public void effectsApplyOnTheBaseSheetAndResetFromIt() throws Exception {
        BattleParticipant lizard = participant("Cave Lizard", MonsterTemplate.None);
        lizard.effects = "Strength +4;Dexterity -4;Constitution +2;CR +1;Skills +1;";
        // With true the base sheet is reloaded before applying, so a second apply gives the same
        // numbers.
        lizard.applyEffects(true);
        for (int pass = 0; pass < 2; pass++) {
            Monster s = lizard.getSheet();
            // Strength 15 -> 19: +2 on Str skills, melee attack and damage, base attack, CMB, CMD.
            assertEquals(19, s.abilityScores.get("STR"));
            assertEquals("13", skill(s, "Climb"));
            assertEquals(Integer.valueOf(5), melee(s, "bite").attacks[0]);
            assertEquals("1d6+5", melee(s, "bite").damage);
            assertEquals(Integer.valueOf(3), s.baseAttack);
            assertEquals(5, s.combatManeuverBonus.get("CMB_BASE"));
            // Dexterity 14 -> 10: -2 on Dex skills, Reflex, AC, touch, initiative and CMD.
            assertEquals("8", skill(s, "Stealth"));
            assertEquals(3, s.reflex.get("REFLEX"));
            assertEquals(12, s.armorClass.get("AC"));
            assertEquals(10, s.armorClass.get("TOUCH"));
                assertEquals(Integer.valueOf(0), s.initiative);
            // CMD stays at 15, as +2 from Str and -2 from Dex cancel out.
            assertEquals("15", s.combatManeuverDefense.get("CMD_BASE"));
            // Constitution 16 -> 18: +1 Fort and +1 hit point a die (2d8); full hit points follow.
            assertEquals(7, s.fortitude.get("FORTITUDE"));
            // Base 15, plus 1 per die on 2 dice.
            assertEquals(Integer.valueOf(17), s.hitPoints);
            assertEquals(17, lizard.getHitPoints());
            // CR 1, plus 1.
            assertEquals("2", s.challengeRating);
            assertEquals("6", skill(s, "Perception"));
            // Reset: applied again on a reloaded sheet, nothing stacks.
            lizard.applyEffects(true);
        }
        // Without reset every effect stacks on the altered sheet.
        lizard.effects = "AC +2;";
        lizard.applyEffects(false);
        // AC 12 from the loop, plus 2.
        assertEquals(14, lizard.getSheet().armorClass.get("AC"));

        // A damaged combatant keeps its hit points when the maximum grows; a fractional CR counts
        // as 1; a Dex drop from 13 to 9 costs 1, as the modifiers truncate toward zero.
        BattleParticipant goblin = participant("Goblin", MonsterTemplate.None);
        goblin.damage(3);
        goblin.effects = "HitPoints +5;CR +1;Dexterity -4;";
        goblin.applyEffects(true);
        // The maximum goes from 7 to 12 (+5). The 3 damage stays, leaving 4 of 12.
        assertEquals(4, goblin.getHitPoints());
        assertEquals(12, goblin.getMaxHitPoints());
        // 1/3 counts as 1, then +1.
        assertEquals("2", goblin.getSheet().challengeRating);
        // AC 16 - 1.
        assertEquals(15, goblin.getSheet().armorClass.get("AC"));

        // All ability scores +2 (Str 15, Dex 14, Con 16 each gain 1): AC, melee damage and hit points
        // follow the modifiers; a damage text with words after the bonus keeps them.
        lizard = participant("Cave Lizard", MonsterTemplate.None);
        lizard.effects = "Ability_Scores +2;";
        lizard.applyEffects(true);
        // With Str 17, Dex 16 and Con 18, AC goes from 14 to 15, bite from +3 to +4 and hit points
        // from 15 to 17.
        assertEquals(15, lizard.getSheet().armorClass.get("AC"));
        assertEquals("1d6+4", melee(lizard.getSheet(), "bite").damage);
        assertEquals(Integer.valueOf(17), lizard.getSheet().hitPoints);
        melee(lizard.getSheet(), "bite").damage = "1d6+4 nonlethal";
        lizard.effects = "Damages_Melee +1;";
        lizard.applyEffects(false);
        // Only the number after the dice changes; the words after it stay.
        assertEquals("1d6+5 nonlethal", melee(lizard.getSheet(), "bite").damage);
    }

    @Test
    public void conditionsApplyAfterTheEffects() throws Exception {
        BattleParticipant goblin = participant("Goblin", MonsterTemplate.None);
        goblin.effects = "AC +2;";
        goblin.conditions = new HashMap();
        goblin.conditions.put("entangled", 5);
        goblin.conditions.put("Custom1", 5);
        // Effects are applied first, then conditions.
        goblin.applyEffects(true);
        Monster g = goblin.getSheet();
        // Entangled: Dex -4 (13 -> 9 costs 1) on Ref, AC, touch, initiative, CMD, ranged and Dex
        // skills, then -2 on every attack; Custom1 changes nothing.
        assertEquals(17, g.armorClass.get("AC"));
        assertEquals(11, g.armorClass.get("TOUCH"));
        assertEquals(0, g.reflex.get("REFLEX"));
        assertEquals(Integer.valueOf(4), g.initiative);
        // CMD 11 - 1, as the attack penalty does not reach it.
        assertEquals("10", g.combatManeuverDefense.get("CMD_BASE"));
        // Short sword +2 - 2.
        assertEquals(Integer.valueOf(0), melee(g, "short sword").attacks[0]);
        assertEquals(Integer.valueOf(1), ((List<Attack>) g.rangedAttacks.get("shortbow")).get(0).attacks[0]);
        assertEquals("10", skill(g, "Stealth"));

        // Fatigued: Str and Dex -2 (15 -> 13 and 14 -> 12, -1 each): the CMB shown drops with
        // Str, the CMD with both.
        BattleParticipant lizard = participant("Cave Lizard", MonsterTemplate.None);
        lizard.conditions = new HashMap();
        lizard.conditions.put("fatigued", 5);
        lizard.applyEffects(true);
        Monster l = lizard.getSheet();
        // CMB 3 - 1, and CMD 15 - 2.
        assertEquals(2, l.combatManeuverBonus.get("CMB_BASE"));
        // The CMB key must not leak into the CMD map.
        assertFalse(l.combatManeuverDefense.containsKey("CMB_BASE"));
        assertEquals("13", l.combatManeuverDefense.get("CMD_BASE"));
        // The bite 1d6+3 loses 1, and AC 14 and Ref 5 lose 1 each.
        assertEquals("1d6+2", melee(l, "bite").damage);
        assertEquals(13, l.armorClass.get("AC"));
        assertEquals(4, l.reflex.get("REFLEX"));

        // Removing the condition and reapplying gives the base sheet back.
        lizard.conditions.clear();
        lizard.applyEffects(true);
        assertEquals(3, lizard.getSheet().combatManeuverBonus.get("CMB_BASE"));
        assertEquals("15", lizard.getSheet().combatManeuverDefense.get("CMD_BASE"));
    }
}
