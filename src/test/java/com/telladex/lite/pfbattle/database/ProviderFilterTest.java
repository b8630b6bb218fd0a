package com.telladex.lite.pfbattle.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The provider's monster filter, queried as the add-monsters list queries it. */
@RunWith(RobolectricTestRunner.class)
public class ProviderFilterTest {

    /** Args in order: name text, environment, CR range, excluded books, excluded alignments. */
    private static List<String> filter(String name, String environment, String cr, String books,
            String alignments) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                PFBattleProvider.monsterFilterUri, null, null,
                new String[] {name, environment, cr, books, alignments}, null);
        List<String> names = new ArrayList<String>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("MONSTER_NAME")));
        }
        cursor.close();
        return names;
    }

    private static List<String> list(String... names) {
        return Arrays.asList(names);
    }

    @Test
    public void emptyArgsFilterNothingAndTextMatchesAnyPart() {
        assertEquals(list("Cave Lizard", "Clockwork Sentry", "Goblin", "Grave Lord", "Lantern Sprite",
                "Storm Wyrm", "Swamp Troll"), filter("", "", "", "", ""));
        assertEquals(list("Swamp Troll"), filter("tRoLl", "", "", "", ""));
        assertEquals(list("Goblin"), filter("", " hills ", "", "", ""));
        assertEquals(list("Goblin", "Lantern Sprite"), filter("", "forest", "", "", ""));
        assertEquals(list("Lantern Sprite"), filter("an", "forest", "", "", ""));
    }

    @Test
    public void crRangeCountsFractionsBetweenWholeRatings() {
        assertEquals(list("Cave Lizard", "Goblin", "Lantern Sprite"), filter("", "", "0;1", "", ""));
        assertEquals(list("Cave Lizard", "Clockwork Sentry"), filter("", "", "1;2", "", ""));
        assertEquals(list(), filter("", "", "0;0", "", ""));
        assertEquals(list("Swamp Troll"), filter("", "", "3;17", "", ""));
        assertEquals(list("Grave Lord", "Storm Wyrm"), filter("", "", "18;26", "", ""));
    }

    @Test
    public void excludedBooksAndAlignmentsLeaveOnlyTheRest() {
        assertEquals(list("Cave Lizard", "Clockwork Sentry", "Grave Lord"),
                filter("", "", "", "Bestiary1;Bestiary3;", ""));
        assertEquals(list("Goblin", "Storm Wyrm"), filter("", "", "", "Bestiary2;Bestiary3;", ""));
        // "N" leaves out the neutral lizard only, not NE, LN or CN.
        assertEquals(list("Clockwork Sentry", "Goblin", "Grave Lord", "Lantern Sprite", "Storm Wyrm",
                "Swamp Troll"), filter("", "", "", "", "N;"));
        assertEquals(list("Cave Lizard", "Clockwork Sentry", "Goblin"),
                filter("", "", "", "", "LG;NG;CG;LE;CE;"));
        assertEquals(list("Clockwork Sentry"), filter("", "", "1;5", "Bestiary3;", "N;"));
    }
}
