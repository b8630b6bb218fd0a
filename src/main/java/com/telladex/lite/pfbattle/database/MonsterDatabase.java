package com.telladex.lite.pfbattle.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telladex.bestiary.Monster;
import com.telladex.bestiary.SourceBook;
import com.telladex.lite.pfbattle.BattleParticipant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's one SQLite database. MONSTER holds a row per bundled monster (filled by
 * PFBattleProvider from the monster assets) and per "my mob" (id "My/" + the base monster's id,
 * written here); OTHER_INFO holds the feats, abilities and glossary entries of the other-info
 * asset, filled when the database is created.
 */
public final class MonsterDatabase extends SQLiteOpenHelper {
  static final String TABLE_MONSTER = "MONSTER";
  static final String TABLE_OTHER_INFO = "OTHER_INFO";
  /** The id prefix of the user's own monsters, as Battle.createCombatant reads it. */
  static final String CUSTOM_PREFIX = "My/";
  /** Matches only the user's own rows, so a my mob named like a bundled monster leaves it alone. */
  private static final String CUSTOM_NAME_WHERE = "MONSTER_NAME = ? AND _id LIKE ?";

  private final Context context;

  public MonsterDatabase(Context context) {
    super(context, "pfbattle.db", null, 1);
    this.context = context;
  }

  /**
   * Names are compared in lower case with '-' and '_' as spaces and without the signs, brackets
   * and dots the details lists leave in their terms, so "low-light vision" matches "Low light
   * vision" and "channel resistance +" matches "channel resistance".
   */
  static String normalise(String name) {
    // Order matters: '-' and '_' turn into spaces before other signs are dropped, so "Low-Light
    // Vision." gives "low light vision", not "lowlight vision".
    return name.toLowerCase(Locale.US).replaceAll("[-_]", " ").replaceAll("[^a-z0-9 ]", "")
        .replaceAll(" +", " ").trim();
  }

  /**
   * A whole rating is stored as "n/1" ("5/1" gives 5), a fraction as "1/2" (0.5), a templated
   * one as a plain number.
   */
  static double crValue(String cr) {
    // With more than one '/' the whole text goes to Double.valueOf, which throws
    // NumberFormatException, as does any non-numeric part.
    String[] parts = cr.split("/");
    if (parts.length == 2) {
      return Double.valueOf(parts[0]) / Double.valueOf(parts[1]);
    }
    return Double.valueOf(cr);
  }

  private static String join(ArrayList list) {
    String text = "";
    for (Object item : list) {
      // Items are joined by ", " with no trailing separator: [LG, N] gives "LG, N", an empty list
      // "". The provider's alignment filter relies on this separator.
      text += (text.length() > 0 ? ", " : "") + item;
    }
    return text;
  }

  /**
   * One MONSTER row for a sheet. The book is stored as the add-monsters check boxes name it
   * ("Bestiary1" for the first book) and the CR as the details screen shows it ("5", "1/2").
   */
  static ContentValues monsterValues(String id, String name, Monster sheet) {
    ContentValues values = new ContentValues();
    String cr = sheet.challengeRating;
    values.put("_id", id);
    values.put("MONSTER_NAME", name);
    // "5/1" is stored as "5", while "1/2" stays as it is; MONSTER_CR_VALUE keeps the number the
    // range filter compares.
    values.put("MONSTER_CR", cr.endsWith("/1") ? cr.substring(0, cr.length() - 2) : cr);
    values.put("MONSTER_CR_VALUE", crValue(cr));
    values.put("MONSTER_ALIGNMENT", join(sheet.alignments));
    values.put("MONSTER_TREASURE", sheet.treasure);
    values.put("MONSTER_ENVIRONMENT", join(sheet.environments));
    values.put("MONSTER_FLAVORTEXT", sheet.flavorText);
    values.put("MONSTER_BOOK", sheet.sourceBook == SourceBook.Bestiary ? "Bestiary1"
        : sheet.sourceBook.name());
    return values;
  }

  @Override public void onCreate(SQLiteDatabase db) {
    // _id is the monster id and is not unique: several my mobs can share one base monster.
    db.execSQL("CREATE TABLE " + TABLE_MONSTER + " (_id TEXT NOT NULL, MONSTER_NAME TEXT NOT NULL, "
        + "MONSTER_CR TEXT, MONSTER_CR_VALUE REAL, MONSTER_ALIGNMENT TEXT, MONSTER_TREASURE TEXT, "
        + "MONSTER_ENVIRONMENT TEXT, MONSTER_FLAVORTEXT TEXT, MONSTER_BOOK TEXT)");
    db.execSQL("CREATE TABLE " + TABLE_OTHER_INFO + " (_id TEXT NOT NULL, "
        + "OTHER_INFO_DESCRIPTION TEXT, OTHER_INFO_TYPE TEXT, OTHER_INFO_KEY TEXT)");
    // A read or parse error is only logged. The tables still exist and OTHER_INFO stays empty or
    // partly filled, and onCreate does not run again for this database.
    try {
      InputStream stream = context.getAssets().open("other_info.json");
      Reader reader = new InputStreamReader(stream, "UTF-8");
      StringBuilder text = new StringBuilder();
      char[] buffer = new char[4096];
      int count;
      while ((count = reader.read(buffer)) > 0) {
        text.append(buffer, 0, count);
      }
      reader.close();
      JSONArray entries = new JSONArray(text.toString());
      for (int i = 0; i < entries.length(); i++) {
        JSONObject entry = entries.getJSONObject(i);
        ContentValues values = new ContentValues();
        values.put("_id", entry.getString("name"));
        values.put("OTHER_INFO_DESCRIPTION", entry.getString("description"));
        values.put("OTHER_INFO_TYPE", entry.getString("type"));
        // The key is normalised in the same way as the provider's lookup term, so the LIKE
        // compares like with like.
        values.put("OTHER_INFO_KEY", normalise(entry.getString("name")));
        db.insert(TABLE_OTHER_INFO, null, values);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only one version so far.
  }

  public void deleteMonster(String name) {
    // Deletes every my mob row with that name, all of them when the name repeats; bundled rows
    // never match.
    getWritableDatabase().delete(TABLE_MONSTER, CUSTOM_NAME_WHERE,
        new String[] { name, CUSTOM_PREFIX + "%" });
  }

  public void renameMonster(String prevName, String newName) {
    ContentValues values = new ContentValues();
    values.put("MONSTER_NAME", newName);
    // Renames all my mob rows named prevName; nothing here checks whether newName is already
    // taken.
    getWritableDatabase().update(TABLE_MONSTER, values, CUSTOM_NAME_WHERE,
        new String[] { prevName, CUSTOM_PREFIX + "%" });
  }

  /**
   * Adds a my mob row from the participant's sheet as it stands (alterations applied). Its id is
   * "My/" + the base monster id, also when the participant is itself built from a my mob.
   */
  public void insertCustomMonster(BattleParticipant monster, String name) {
    // The prefix is stripped before it is added again, so a participant from "My/goblin" gives
    // "My/goblin", never "My/My/goblin".
    String baseId = monster.getSourceName().replace(CUSTOM_PREFIX, "");
    getWritableDatabase().insert(TABLE_MONSTER, null,
        monsterValues(CUSTOM_PREFIX + baseId, name, monster.getSheet()));
  }

  /** The id of the my mob of that name, or null when there is none. */
  public String getMonsterId(String name) {
    String id = null;
    Cursor cursor = getReadableDatabase().query(TABLE_MONSTER, new String[] { "_id" },
        CUSTOM_NAME_WHERE, new String[] { name, CUSTOM_PREFIX + "%" }, null, null, null);
    // When names repeat, the first row the query returns is used.
    if (cursor.moveToFirst()) {
      id = cursor.getString(0);
    }
    cursor.close();
    return id;
  }
}
