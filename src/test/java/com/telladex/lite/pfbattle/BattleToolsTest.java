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
        // rollDice returns the total at index 0, then one entry per die in the order the dice are
        // written.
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
        roll("1d8-1", new int[] { 8 }, -1);
        roll("1d4+1d6+2", new int[] { 4, 6 }, 2);
        // Only the first expression of a damage text is rolled.
        roll("2d8+4 plus 1d6 fire", new int[] { 8, 8 }, 4);
        // No dice: text without numbers gives 0.
        assertArrayEquals(new int[] { 0 }, BattleTools.rollDice("grab"));
        // Every face of a die comes up, the lowest and the highest included.
        Set<Integer> seen = new HashSet<Integer>();
        // Stops as soon as all six faces have come up. The chance that some face is still missing
        // after 400 rolls is below 1e-31, so a failure here means a face cannot come up.
        for (int i = 0; i < 400 && seen.size() < 6; i++) {
            seen.add(roll("1d6", new int[] { 6 }, 0)[1]);
        }
        assertEquals(6, seen.size());
    }

    @Test
    public void signedNumbersAreWrittenAndReadBack() {
        // A negative number must survive the round trip through its text form, sign included.
        assertEquals(-3, BattleTools.toIntSigned(BattleTools.formatSigned(-3)));
        try {
            BattleTools.toIntSigned("+five");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void oneTrailingSeparatorIsStripped() {
        // Only one ", " is removed. The empty entry before it stays, so "a, , " becomes "a, ".
        assertEquals("a, ", BattleTools.stripTrailingSeparator("a, , "));
    }
}
