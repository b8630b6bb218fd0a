/*
 * Checks that MonsterLoader turns AES-encrypted JSON streams into Monster objects, both for every
 * file under the assets monsters folder and for small documents the test encrypts itself. It also
 * checks how Monster renders attack groups as text. The load helper encrypts a JSON string with
 * the loader's own key, so the loader gets input in the same form as an asset file. The tests then
 * read fields, defaults and the strings from getMeleeText and getRangedText.
 */
package com.telladex.bestiary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** MonsterLoader reading the shipped and crafted monsters, and Monster's attack text. */
public class MonsterLoaderTest {

    /** The JSON encrypted as the shipped assets are. */
    private static Monster load(String json) throws Exception {
        // With no mode or padding named, "AES" uses the provider's default transformation, so the
        // loader must decrypt with that same default for the round trip to work.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MonsterLoader.key, "AES"));
        // The ciphertext is wrapped in an in-memory stream, the same input type the loader gets
        // from an asset file.
        return new MonsterLoader().load(new ByteArrayInputStream(cipher.doFinal(json.getBytes("UTF-8"))));
    }

    @Test
    public void loadsTheShippedMonsters() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root; otherwise list returns null and the sort throws.
        File dir = new File("src/main/assets/monsters");
        String[] ids = dir.list();
        // File.list promises no order, so sorting keeps the comparison and the loop order fixed.
        Arrays.sort(ids);
        // Adding or renaming any asset file fails here, and the loop below requires each file name
        // to equal the name stored inside that file.
        assertEquals(Arrays.asList("Cave Lizard", "Clockwork Sentry", "Goblin", "Grave Lord", "Lantern Sprite",
                "Storm Wyrm", "Swamp Troll"), Arrays.asList(ids));
        // One loader instance reads every file, so it must not keep state from one load to the
        // next.
        MonsterLoader loader = new MonsterLoader();
        for (String id : ids) {
            InputStream in = new FileInputStream(new File(dir, id));
            Monster monster = loader.load(in);
            in.close();
            assertEquals(id, monster.name);
        }

        InputStream in = new FileInputStream(new File(dir, "Goblin"));
        Monster goblin = loader.load(in);
        in.close();
        assertEquals("1/3", goblin.challengeRating);
        assertEquals(Integer.valueOf(135), goblin.experiencePoints);
        assertEquals(Arrays.asList(Alignment.NE), goblin.alignments);
        assertEquals(CreatureSize.SMALL, goblin.size);
        assertEquals(SourceBook.Bestiary, goblin.sourceBook);
        assertEquals("humanoid", goblin.types.get(0).get("TYPE_NAME"));
        // The sheet maps hold mixed value types: AC and CMB_BASE compare as integers, CMD_BASE as
        // text.
        assertEquals(16, goblin.armorClass.get("AC"));
        assertEquals("11", goblin.combatManeuverDefense.get("CMD_BASE"));
        assertEquals(0, goblin.combatManeuverBonus.get("CMB_BASE"));
        assertEquals(Integer.valueOf(7), goblin.getHitPoints());
        assertEquals("+11", goblin.skills.get(1).get("SKILL_BONUS"));
        assertEquals("Goblinoids", goblin.family.name);
        // Attack groups map a group name to a raw List of Attack, hence the cast; the first entry
        // of the group is read.
        Attack sword = ((List<Attack>) goblin.meleeAttacks.get("short sword")).get(0);
        assertEquals(Integer.valueOf(19), sword.criticRange);
        assertEquals(Integer.valueOf(2), sword.criticMultiplier);
        assertArrayEquals(new Integer[] { 2 }, sword.attacks);
        Attack bow = ((List<Attack>) goblin.rangedAttacks.get("shortbow")).get(0);
        assertEquals(Integer.valueOf(3), bow.criticMultiplier);
        assertEquals(Integer.valueOf(20), bow.criticRange);
    }

    @Test
    public void nullsAndUnknownKeysKeepTheDefaults() throws Exception {
        Monster monster = load("{\"name\": \"Test\", \"space\": null, \"reach\": \"10 ft.\", \"hp\": null,"
                + " \"extra\": {\"nested\": [1, {\"a\": \"b\"}]}, \"more\": [\"x\"], \"tsbonus\": {\"vs. poison\": 2},"
                + " \"meleeAttacks\": {\"claw\": [{\"name\": \"claw\", \"reach\": \"10 ft.\", \"damagePlus\": null}]},"
                + " \"family\": {\"name\": \"Dragons\", \"source\": \"B1\"}, \"cr\": \"2/1\"}");
        assertEquals("Test", monster.name);
        assertEquals("2/1", monster.challengeRating);
        // A null space leaves the default "5 ft." in place, while the reach given as text replaces
        // its default.
        assertEquals("5 ft.", monster.space);
        assertEquals("10 ft.", monster.reach);
        assertNull(monster.hitPoints);
        // hitPoints stays null, but getHitPoints reports 0 for it.
        assertEquals(Integer.valueOf(0), monster.getHitPoints());
        // Numbers in a map of strings are read as text.
        assertEquals("2", monster.touchSaveBonus.get("vs. poison"));
        Attack claw = ((List<Attack>) monster.meleeAttacks.get("claw")).get(0);
        // An attack without attacks or damage gets one attack of 0 and damage "0", so the text
        // becomes name, signed bonus and damage in parentheses: "claw +0 (0)".
        assertArrayEquals(new Integer[] { 0 }, claw.attacks);
        assertEquals("0", claw.damage);
        assertEquals("claw +0 (0)", monster.getMeleeText());
        assertEquals("Dragons", monster.family.name);
    }

    @Test
    public void attackTextShowsIterativesCriticalsAndExtras() throws Exception {
        // Two groups: "full attack" holds a bite with two iteratives and crit 18 ×3, and two claws
        // with a plus effect; "sting" is a touch attack whose extra follows a comma.
        Monster monster = load("{\"meleeAttacks\": {"
                + "\"full attack\": [{\"name\": \"bite\", \"attacks\": [11, 6], \"damage\": \"1d8+5\", \"criticRange\": 18,"
                + " \"criticMultiplier\": 3}, {\"name\": \"claw\", \"number\": 2, \"attacks\": [9], \"damage\": \"1d6\","
                + " \"plus\": true, \"damagePlus\": \"grab\"}],"
                + " \"sting\": [{\"name\": \"sting\", \"attacks\": [-1], \"damage\": \"1d4\", \"damagePlus\": \"poison\","
                + " \"touch\": true, \"criticRange\": 20}]},"
                + " \"rangedAttacks\": {}}");
        String text = monster.getMeleeText();
        // The map's order is not fixed, so only the ending shared by every possible last group is
        // checked here.
        assertTrue(text, text.endsWith(")") || text.endsWith("TOUCH"));
        // Attacks in a group are joined by "and", groups by "; " (in the map's order).
        assertEquals(new HashSet<String>(Arrays.asList(
                "bite +11/+6 (1d8+5/18-20/\u00d73) and claw +9 (1d6 plus grab)",
                "sting -1 (1d4, poison) TOUCH")), new HashSet<String>(Arrays.asList(text.split("; "))));
        // An empty group map renders as the empty string.
        assertEquals("", monster.getRangedText());
    }
}
