package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** Dice, signed numbers and list separators in BattleTools. */
public class BattleToolsTest {

    /** Rolls the expression: checks the dice count, each die against its faces, and the total. */
    private static int[] roll(String expression, int[] faces, int modifier) {
        int[] result = BattleTools.rollDice(expression);
        assertEquals(expression, faces.length + 1, result.length);
        int total = modifier;
        for (int i = 0; i < faces.length; i++) {
            assertTrue(expression + " die " + result[i + 1], result[i + 1] >= 1 && result[i + 1] <= faces[i]);
            total += result[i + 1];
        }
        assertEquals(expression, total, result[0]);
        return result;
    }

    @Test
    public void rollDiceGivesTheTotalThenEachDie() {
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 400; i++) {
            seen.add(roll("1d6", new int[] { 6 }, 0)[1]);
            roll("2d6+3", new int[] { 6, 6 }, 3);
            roll("1d8-1", new int[] { 8 }, -1);
            roll("1d20+7", new int[] { 20 }, 7);
            roll("d4", new int[] { 4 }, 0);
            roll("1d4+1d6+2", new int[] { 4, 6 }, 2);
            // Only the first expression of a damage text is rolled.
            roll("2d8+4 plus 1d6 fire", new int[] { 8, 8 }, 4);
        }
        // Every face comes up, the lowest and the highest included.
        assertEquals(6, seen.size());
        assertTrue(seen.contains(1) && seen.contains(6));
        // No dice: a plain number is the total, text without numbers gives 0.
        assertArrayEquals(new int[] { 5 }, BattleTools.rollDice("5"));
        assertArrayEquals(new int[] { 0 }, BattleTools.rollDice(""));
        assertArrayEquals(new int[] { 0 }, BattleTools.rollDice("grab"));
        assertArrayEquals(new int[] { 0 }, BattleTools.rollDice(null));
    }

    @Test
    public void signedNumbersAreWrittenAndReadBack() {
        assertEquals("+3", BattleTools.formatSigned(3));
        assertEquals("-2", BattleTools.formatSigned(-2));
        assertEquals("+0", BattleTools.formatSigned(0));
        assertEquals(5, BattleTools.toIntSigned("+5"));
        assertEquals(-3, BattleTools.toIntSigned("-3"));
        assertEquals(7, BattleTools.toIntSigned(" 7 "));
        for (int i = -30; i <= 30; i++) {
            assertEquals(i, BattleTools.toIntSigned(BattleTools.formatSigned(i)));
        }
        try {
            BattleTools.toIntSigned("+five");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void oneTrailingSeparatorIsStripped() {
        assertEquals("Alertness, Toughness", BattleTools.stripTrailingSeparator("Alertness, Toughness, "));
        assertEquals("fly 60 ft.", BattleTools.stripTrailingSeparator("fly 60 ft.,"));
        assertEquals("fire 10", BattleTools.stripTrailingSeparator("fire 10; "));
        assertEquals("grapple 7", BattleTools.stripTrailingSeparator("grapple 7;"));
        assertEquals("a, ", BattleTools.stripTrailingSeparator("a, , "));
        assertEquals("Climb +10", BattleTools.stripTrailingSeparator("Climb +10"));
        assertEquals("", BattleTools.stripTrailingSeparator(""));
        assertEquals("", BattleTools.stripTrailingSeparator(", "));
    }
}
