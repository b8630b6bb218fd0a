package com.telladex.lite.pfbattle.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.telladex.bestiary.Monster;
import com.telladex.bestiary.MonsterLoader;
import com.telladex.lite.pfbattle.BattleTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

/**
 * Serves the monster list (all of it, or filtered as the add-monsters screen asks) and the
 * other-info texts from MonsterDatabase. Read-only: the app writes its own monsters through
 * MonsterDatabase.
 */
public final class PFBattleProvider extends ContentProvider {
  static final String AUTHORITY = "com.telladex.lite.pfbattle.provider";

  /** Every monster, by name; the first monster query fills the table from the monster assets. */
  public static final Uri monsterUri = Uri.parse("content://" + AUTHORITY + "/monster");
  /**
   * Selection args, in order: name text, environment text, CR range "from;to", excluded books
   * "Bestiary1;...", excluded alignments "LG;...". An empty arg filters nothing.
   */
  public static final Uri monsterFilterUri = Uri.parse("content://" + AUTHORITY + "/monster/filter");
  /** One selection arg, a term: the entries whose name contains it, closest first. */
  public static final Uri otherInfoUri = Uri.parse("content://" + AUTHORITY + "/other_info");

  private static final int MONSTERS = 1;
  private static final int MONSTER_FILTER = 2;
  private static final int OTHER_INFO = 3;

  private static final String[] MONSTER_COLUMNS = { "_id", "MONSTER_NAME", "MONSTER_CR",
      "MONSTER_ALIGNMENT", "MONSTER_TREASURE", "MONSTER_ENVIRONMENT", "MONSTER_FLAVORTEXT" };
  private static final String[] OTHER_INFO_COLUMNS = { "_id", "OTHER_INFO_DESCRIPTION",
      "OTHER_INFO_TYPE" };

  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    uriMatcher.addURI(AUTHORITY, "monster", MONSTERS);
    uriMatcher.addURI(AUTHORITY, "monster/filter", MONSTER_FILTER);
    uriMatcher.addURI(AUTHORITY, "other_info", OTHER_INFO);
  }

  private MonsterDatabase database;

  @Override public boolean onCreate() {
    database = new MonsterDatabase(getContext());
    return true;
  }

  /**
   * Loads every monster asset into the table, once: later calls find bundled rows and return.
   */
  private synchronized void fillMonsters(SQLiteDatabase db) {
    // Synchronized, so two first queries cannot both find the table empty and load the assets
    // twice. Only a bundled row counts as filled, and LIMIT 1 ends the check at the first one.
    Cursor cursor = db.query(MonsterDatabase.TABLE_MONSTER, new String[] { "_id" },
        "_id NOT LIKE ?", new String[] { MonsterDatabase.CUSTOM_PREFIX + "%" }, null, null, null,
        "1");
    boolean filled = cursor.moveToFirst();
    cursor.close();
    if (filled) {
      return;
    }
    Context context = getContext();
    String[] ids;
    MonsterLoader loader;
    // If listing the assets or building the loader fails, the table stays empty and the next
    // monster query tries again.
    try {
      ids = context.getAssets().list("monsters");
      loader = new MonsterLoader();
    } catch (IOException e) {
      e.printStackTrace();
      return;
    } catch (GeneralSecurityException e) {
      e.printStackTrace();
      return;
    }
    // A single transaction: either all loaded monsters appear or none do, so a partial load never
    // passes the filled check.
    db.beginTransaction();
    try {
      for (String id : ids) {
        Monster sheet = BattleTools.loadMonster(context, id, loader);
        // Assets that do not load are skipped and the rest still go in.
        if (sheet != null) {
          db.insert(MonsterDatabase.TABLE_MONSTER, null,
              MonsterDatabase.monsterValues(id, sheet.name, sheet));
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  private static Cursor queryFiltered(SQLiteDatabase db, String[] projection, String[] args) {
    // "1" lets every filter below start with AND.
    String where = "1";
    ArrayList<String> values = new ArrayList<String>();
    if (args[0].length() > 0) {
      where += " AND MONSTER_NAME LIKE ?";
      // The text is bound as an argument, but '%' and '_' typed into it still act as LIKE
      // wildcards.
      values.add("%" + args[0] + "%");
    }
    if (args[1].trim().length() > 0) {
      where += " AND MONSTER_ENVIRONMENT LIKE ?";
      values.add("%" + args[1].trim() + "%");
    }
    // "from;to" as whole ratings; a fraction such as 1/2 lies between 0 and 1.
    String[] cr = args[2].split(";");
    if (cr.length == 2) {
      where += " AND MONSTER_CR_VALUE >= ? AND MONSTER_CR_VALUE <= ?";
      values.add(cr[0].trim());
      values.add(cr[1].trim());
    }
    for (String book : args[3].split(";")) {
      if (book.length() > 0) {
        where += " AND MONSTER_BOOK <> ?";
        values.add(book);
      }
    }
    // A monster is left out when one of its alignments is excluded.
    for (String alignment : args[4].split(";")) {
      if (alignment.length() > 0) {
        where += " AND (', ' || MONSTER_ALIGNMENT || ',') NOT LIKE ?";
        values.add("%, " + alignment + ",%");
      }
    }
    return db.query(MonsterDatabase.TABLE_MONSTER, projection == null ? MONSTER_COLUMNS
        : projection, where, values.toArray(new String[values.size()]), null, null,
        "MONSTER_NAME");
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    // Writable even for reads, because the monster queries may first fill the table.
    SQLiteDatabase db = database.getWritableDatabase();
    switch (uriMatcher.match(uri)) {
      case MONSTERS:
        fillMonsters(db);
        return db.query(MonsterDatabase.TABLE_MONSTER, projection == null ? MONSTER_COLUMNS
            : projection, null, null, null, null, "MONSTER_NAME");
      case MONSTER_FILTER:
        fillMonsters(db);
        return queryFiltered(db, projection, selectionArgs);
      case OTHER_INFO:
        // selectionArgs must hold at least one term; null or empty args throw.
        return db.query(MonsterDatabase.TABLE_OTHER_INFO, projection == null ? OTHER_INFO_COLUMNS
            : projection, "OTHER_INFO_KEY LIKE ?",
            new String[] { "%" + MonsterDatabase.normalise(selectionArgs[0]) + "%" }, null, null,
            "length(OTHER_INFO_KEY)");
      default:
        return null;
    }
  }

  @Override public String getType(Uri uri) {
    return null;
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    return 0;
  }
}
