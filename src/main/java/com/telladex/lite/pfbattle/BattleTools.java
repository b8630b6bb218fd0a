package com.telladex.lite.pfbattle;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.telladex.bestiary.Monster;
import com.telladex.bestiary.MonsterLoader;
import com.telladex.lite.pfbattle.database.MonsterDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens: dice, signed numbers, the texts of the details and hints,
 * the monster assets, the battle JSON and the archive files on external storage.
 */
public final class BattleTools {
    private static final String TAG = "[PFBATTLE - TOOLS]";

    /**
     * One generator is shared by every roll.
     */
    private static final Random random = new Random();

    // The first dice expression in a text, such as "2d6+3" in "2d6+3 plus grab".
    private static final Pattern diceExpression = Pattern.compile(
            "(\\d*d\\d+|\\d+)(\\s*[+-]\\s*(\\d*d\\d+|\\d+))*");
    /**
     * This matches one signed term. Group 1 is the sign, groups 2 and 3 the count and faces of a
     * die term, and group 4 a plain number. "d8" has an empty count and is read as one die.
     */
    private static final Pattern diceTerm = Pattern.compile(
            "([+-]?)\\s*(?:(\\d*)d(\\d+)|(\\d+))");

    private static final String[] pictureExtensions = {
            ".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp"
    };

    private BattleTools() {
    }

    /**
     * Rolls a dice expression such as "1d20+7", "2d6+3" or "1d8-1". Element 0 is the total, then
     * each die rolled in order, so for "1d20+bonus" element 1 is the natural d20. An empty text,
     * a plain number or a text without dice gives no dice.
     */
    public static int[] rollDice(String expression) {
        ArrayList<Integer> dice = new ArrayList<Integer>();
        int total = 0;
        if (expression != null) {
            Matcher m = diceExpression.matcher(expression);
            // Only the first expression is rolled; any text after it is ignored.
            if (m.find()) {
                Matcher term = diceTerm.matcher(m.group());
                while (term.find()) {
                    int sign = "-".equals(term.group(1)) ? -1 : 1;
                    if (term.group(3) != null) {
                        int count = term.group(2).length() == 0 ? 1 : Integer.parseInt(term.group(2));
                        int faces = Integer.parseInt(term.group(3));
                        for (int i = 0; i < count; i++) {
                            // A die with 0 faces rolls 0, because nextInt needs a bound above 0.
                            int roll = faces > 0 ? random.nextInt(faces) + 1 : 0;
                            dice.add(Integer.valueOf(roll));
                            // A subtracted die lowers the total but is listed with its face value:
                            // "1d20-1d4" can give [12, 15, 3].
                            total += sign * roll;
                        }
                    } else {
                        // Counts or numbers beyond the int range make parseInt throw
                        // NumberFormatException.
                        total += sign * Integer.parseInt(term.group(4));
                    }
                }
            }
        }
        // For example, "2d6+3" rolling 4 and 2 gives [9, 4, 2], and "5" gives [5].
        int[] result = new int[dice.size() + 1];
        result[0] = total;
        for (int i = 0; i < dice.size(); i++) {
            result[i + 1] = dice.get(i).intValue();
        }
        return result;
    }

    /**
     * Always signed: 3 gives "+3", -2 gives "-2" and 0 gives "+0".
     */
    public static String formatSigned(int value) {
        return (value >= 0) ? "+" + value : String.valueOf(value);
    }

    /**
     * Reads "+5" as 5, "-3" as -3 and "7" as 7. Text that is not a number throws
     * NumberFormatException.
     */
    public static int toIntSigned(String value) {
        // Every plus sign is dropped and only the ends are trimmed. "+5" gives 5, but "+ 5" leaves
        // " 5" and throws. null throws NullPointerException.
        return Integer.parseInt(value.trim().replace("+", ""));
    }

    /**
     * Drops one trailing ", ", ",", "; " or ";" from a list built by appending separators, also
     * when it stands just before a closing parenthesis at the end.
     */
    public static String stripTrailingSeparator(String text) {
        // The separators are tried in this order, and only the first match is cut. "a, b, " gives
        // "a, b", "a, b,)" gives "a, b)" and "a,," gives "a,".
        String[] separators = { ", ", ",", "; ", ";" };
        for (String separator : separators) {
            if (text.endsWith(separator)) {
                return text.substring(0, text.length() - separator.length());
            }
            if (text.endsWith(separator + ")")) {
                return text.substring(0, text.length() - separator.length() - 1) + ")";
            }
        }
        return text;
    }

    /**
     * One line per frequency, in the order met, as "<b>3/day</b> - name (parameters), name".
     */
    public static String spellsToHtml(ArrayList spells) {
        // Insertion order keeps the frequencies in the order they are first met.
        LinkedHashMap<String, String> lines = new LinkedHashMap<String, String>();
        for (Object o : spells) {
            HashMap spell = (HashMap) o;
            // A missing frequency or name shows as "null". The parameters must be a String, or the
            // cast throws.
            String frequency = String.valueOf(spell.get("SPELL_FREQUENCY"));
            String text = String.valueOf(spell.get("SPELL_NAME"));
            String parameters = (String) spell.get("SPELL_PARAMETERS");
            if (parameters != null && parameters.length() > 0) {
                text = String.format("%1$s (%2$s)", text, parameters);
            }
            if (lines.containsKey(frequency)) {
                // For example, two "3/day" spells give the single line "3/day" - "a, b (x)".
                text = lines.get(frequency) + ", " + text;
            }
            lines.put(frequency, text);
        }
        StringBuilder html = new StringBuilder();
        for (Map.Entry<String, String> line : lines.entrySet()) {
            if (html.length() > 0) {
                html.append("<br>");
            }
            html.append(String.format("<b>%1$s</b> - %2$s", line.getKey(), line.getValue()));
        }
        return html.toString();
    }

    /**
     * The text of a roll hint: the title, then a d20 roll for each caption with its bonus, as
     * "Fort: 17 (12+5)", then the others line. A value that is not a number is shown as it is.
     */
    public static String buildRollText(String[] captions, String[] values, String others,
            String title) {
        StringBuilder text = new StringBuilder(String.format("[%s]", title));
        // values needs at least as many entries as captions.
        for (int i = 0; i < captions.length; i++) {
            text.append("\n ").append(captions[i]).append(": ");
            try {
                // A null value throws NullPointerException, which the catch below does not take.
                int bonus = toIntSigned(values[i]);
                // The bonus is written back with its sign, so -1 rolls "1d20-1", and roll[1] is
                // the natural d20.
                int[] roll = rollDice("1d20" + formatSigned(bonus));
                text.append(String.format("%1$d (%2$d%3$s)", roll[0], roll[1], formatSigned(bonus)));
            } catch (NumberFormatException e) {
                text.append(values[i]);
            }
        }
        if (others != null && others.trim().length() > 0) {
            text.append("\n\n ").append(stripTrailingSeparator(others.trim()));
        }
        return text.toString();
    }

    /**
     * Opens the asset "monsters/<id>" and reads it with the loader. Returns null, after logging,
     * when the loader is null or the asset can't be read.
     */
    public static Monster loadMonster(Context context, String id, MonsterLoader loader) {
        Monster monster = null;
        if (loader == null) {
            Log.e(TAG, "No monster loader for " + id);
            return null;
        }
        try {
            InputStream stream = context.getAssets().open("monsters/" + id);
            // The stream is closed even when load throws. Runtime exceptions from the loader still
            // propagate.
            try {
                monster = loader.load(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Can't load monster " + id, e);
        }
        return monster;
    }

    /**
     * Everything needed to restore the battle: {"name", "round", "turn", "combatants": [...]},
     * each combatant as written by participantToJson. jsonToBattle reads it back.
     */
    public static String battleToJson(Battle battle) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", battle.getBattleName());
        json.put("round", battle.getRound());
        json.put("turn", battle.getTurn());
        JSONArray combatants = new JSONArray();
        Vector<BattleParticipant> list = battle.getCombatants();
        // A null list is saved as an empty array.
        if (list != null) {
            for (BattleParticipant p : list) {
                combatants.put(participantToJson(p));
            }
        }
        json.put("combatants", combatants);
        return json.toString();
    }

    private static JSONObject participantToJson(BattleParticipant p) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sourceName", p.getSourceName());
        json.put("title", p.getTitle());
        json.put("template", p.template.name());
        json.put("hitPoints", p.getHitPoints());
        json.put("initiativeRoll", p.getInitiativeRoll());
        json.put("initiativeBonus", p.getInitiativeBonus());
        json.put("level", p.getLevel());
        json.put("effects", p.effects);
        // Condition name to the round it expires in.
        if (p.conditions != null) {
            JSONObject conditions = new JSONObject();
            for (Object key : p.conditions.keySet()) {
                // Each condition value must be an Integer, or the cast throws ClassCastException.
                conditions.put((String) key, ((Integer) p.conditions.get(key)).intValue());
            }
            json.put("conditions", conditions);
        }
        json.put("cacheEnabled", p.cacheEnabled);
        json.put("cachedMaxHitPoints", p.cachedMaxHitPoints);
        // These key names are part of the save format and must match jsonToBattle. "dirty" holds
        // isNpc, "extraNotes" cachedArmorClass, "tempNotes" cachedSaves and "unusedIndex"
        // tieBreakOrder.
        json.put("dirty", p.isNpc);
        json.put("extraNotes", p.cachedArmorClass);
        json.put("tempNotes", p.cachedSaves);
        json.put("unusedIndex", p.tieBreakOrder);
        return json;
    }

    /**
     * The reverse of battleToJson: a Battle with its name, round, turn and combatants, not yet
     * attached. Battle.attach then loads the sheets of the combatants that are not cached and
     * applies their template, effects and conditions. Missing or unreadable JSON gives an empty
     * battle, after logging.
     */
    @SuppressWarnings("unchecked")
    public static Battle jsonToBattle(String jsonString) {
        Battle battle = new Battle();
        if (jsonString == null) {
            Log.e(TAG, "No saved battle to read");
            return battle;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            Vector combatants = new Vector();
            JSONArray list = json.optJSONArray("combatants");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                BattleParticipant p = new BattleParticipant();
                // sourceName, hitPoints, initiativeRoll and initiativeBonus are required. If one
                // is missing in any combatant, reading throws and the whole battle comes back
                // empty.
                p.setSourceName(c.getString("sourceName"));
                p.setTitle(c.optString("title", null));
                // Defaults apply when a key is absent: template None, level 1 and no conditions
                // map.
                p.template = MonsterTemplate.valueOf(c.optString("template", MonsterTemplate.None.name()));
                p.setHitPoints(c.getInt("hitPoints"));
                p.setInitiativeRoll(c.getInt("initiativeRoll"));
                p.setInitiativeBonus(c.getInt("initiativeBonus"));
                p.setLevel(c.optInt("level", 1));
                p.effects = c.optString("effects", "");
                JSONObject conditions = c.optJSONObject("conditions");
                if (conditions != null) {
                    p.conditions = new HashMap();
                    Iterator keys = conditions.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        p.conditions.put(key, Integer.valueOf(conditions.getInt(key)));
                    }
                }
                p.cacheEnabled = c.optBoolean("cacheEnabled", false);
                p.cachedMaxHitPoints = c.optInt("cachedMaxHitPoints", 0);
                p.isNpc = c.optBoolean("dirty", false);
                p.cachedArmorClass = c.optString("extraNotes", "");
                p.cachedSaves = c.optString("tempNotes", "");
                p.tieBreakOrder = c.optInt("unusedIndex", 0);
                combatants.add(p);
            }
            battle.setCombatants(combatants);
            battle.setBattleName(json.optString("name", null));
            // Without "round" or "turn", the battle starts at round 1 with turn -1.
            battle.setRound(json.optInt("round", 1));
            battle.setTurn(json.optInt("turn", -1));
        } catch (JSONException e) {
            Log.e(TAG, "Can't read saved battle", e);
            // Nothing partly read is kept: a failure gives a fresh empty battle.
            battle = new Battle();
        }
        return battle;
    }

    /**
     * Writes PF_BATTLE/ARCHIVE_BATTLES/<name>/<name>.battle (the battle's JSON from the
     * "battle_list" preferences) and the pictures of its monsters beside it. Returns {success,
     * message, nameClash} as strings: an existing archive fails with nameClash "true" unless
     * overwrite (replace it) or rename (write under the next free "name (n)") is set.
     */
    public static String[] exportBattle(BattleMainActivity activity, String name, boolean overwrite,
            boolean rename) {
        String[] result = { String.valueOf(false), "", String.valueOf(false) };
        // Without mounted external storage, nothing is created.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            result[1] = activity.getString(R.string.file_storage_not_writeable);
            return result;
        }
        String jsonString = activity.getBattleListPrefs().getString(name, null);
        if (jsonString == null) {
            result[1] = activity.getString(R.string.file_not_available);
            return result;
        }
        File archDir = new File(Environment.getExternalStorageDirectory(), "PF_BATTLE/ARCHIVE_BATTLES/");
        archDir.mkdirs();
        String archName = name;
        // The clash is checked on the folder name. With rename, a free "name (n)" is chosen; with
        // overwrite, the existing folder is reused.
        if (new File(archDir, archName).exists()) {
            if (rename) {
                archName = nextFreeName(archDir, name, "");
            } else if (!overwrite) {
                result[1] = String.format("%s already exists in %s", name, archDir.getAbsolutePath());
                result[2] = String.valueOf(true);
                return result;
            }
        }
        File battleDir = new File(archDir, archName);
        try {
            JSONObject json = new JSONObject(jsonString);
            // The saved JSON takes the archive name, so a renamed export imports under "name (n)".
            json.put("name", archName);
            battleDir.mkdirs();
            // An overwritten archive drops its old files, so that only this battle's pictures are
            // imported back.
            File[] oldFiles = battleDir.listFiles();
            if (oldFiles != null) {
                for (File file : oldFiles) {
                    file.delete();
                }
            }
            // The battle file is written before the pictures. A picture that fails to copy leaves
            // this file in place and still reports an error.
            writeFileText(new File(battleDir, archName + ".battle"), json.toString());
            JSONArray combatants = json.optJSONArray("combatants");
            for (int i = 0; combatants != null && i < combatants.length(); i++) {
                JSONObject c = combatants.getJSONObject(i);
                // Pictures are keyed by the display name, as BattleParticipant.getDisplayName
                // gives it.
                String sourceName = c.getString("sourceName");
                // For example, a "My/" combatant titled "Goblin (A)" gives the key "My/Goblin ".
                // The space stays, since only the parenthesized capital is removed.
                String key = sourceName.startsWith("My/")
                        ? "My/" + c.optString("title", "").replaceFirst("\\([A-Z]\\)", "")
                        : sourceName;
                // The file is named after the key with its first slash turned into "_", as
                // onActivityResult names it.
                exportPicture(activity.picturesPrefs, key, battleDir, key.replaceFirst("/", "_"));
            }
            result[0] = String.valueOf(true);
            result[1] = String.format("%s exported to %s", archName, battleDir.getAbsolutePath());
        } catch (JSONException e) {
            Log.e(TAG, "Can't export battle " + name, e);
            result[1] = activity.getString(R.string.error_unexpected);
        } catch (IOException e) {
            Log.e(TAG, "Can't export battle " + name, e);
            result[1] = activity.getString(R.string.error_unexpected);
        }
        return result;
    }

    /**
     * Writes PF_BATTLE/ARCHIVE_MYMOBS/<name>.mymob (JSON "name", "id", "alteration") and its token
     * picture My_<name>.<ext>, as ImportMymobsListener reads them back. Returns {success,
     * message, nameClash} as exportBattle does.
     */
    public static String[] exportMob(BattleMainActivity activity, String name, boolean overwrite,
            boolean rename) {
        String[] result = { String.valueOf(false), "", String.valueOf(false) };
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            result[1] = activity.getString(R.string.file_storage_not_writeable);
            return result;
        }
        if (!activity.alterationsPrefs.contains(name)) {
            result[1] = activity.getString(R.string.file_not_available);
            return result;
        }
        File archDir = new File(Environment.getExternalStorageDirectory(), "PF_BATTLE/ARCHIVE_MYMOBS/");
        archDir.mkdirs();
        String archName = name;
        // Mob archives clash on the file <name>.mymob, not on a folder.
        if (new File(archDir, archName + ".mymob").exists()) {
            if (rename) {
                archName = nextFreeName(archDir, name, ".mymob");
            } else if (!overwrite) {
                result[1] = String.format("%s already exists in %s", name, archDir.getAbsolutePath());
                result[2] = String.valueOf(true);
                return result;
            }
        }
        MonsterDatabase db = new MonsterDatabase(activity);
        // The id is read before the JSON is built, and the database is closed right after.
        String id = db.getMonsterId(name);
        db.close();
        File mobFile = new File(archDir, archName + ".mymob");
        try {
            JSONObject json = new JSONObject();
            json.put("name", archName);
            json.put("id", id);
            json.put("alteration", activity.alterationsPrefs.getString(name, ""));
            // The JSON is written before the token. For example, the archive "Orc (2)" is paired
            // with the token My_Orc.
            writeFileText(mobFile, json.toString());
            // The importer looks the token up by the name without "(n)".
            exportPicture(activity.picturesPrefs, "My/" + name, archDir,
                    "My_" + archName.replaceAll("\\([0-9]+\\)", "").trim());
            result[0] = String.valueOf(true);
            result[1] = String.format("%s exported to %s", archName, mobFile.getAbsolutePath());
        } catch (JSONException e) {
            Log.e(TAG, "Can't export mob " + name, e);
            result[1] = activity.getString(R.string.error_unexpected);
        } catch (IOException e) {
            Log.e(TAG, "Can't export mob " + name, e);
            result[1] = activity.getString(R.string.error_unexpected);
        }
        return result;
    }

    /**
     * Copies a picture file into PF_BATTLE/PICTURES/ under its own name, replacing any picture
     * of the same base name. Other files, and pictures already there, are left alone.
     */
    public static void importFile(File file) {
        // Extensions are compared in lower case, so "Orc.PNG" counts as a picture. Any other file
        // returns here.
        String baseName = pictureBaseName(file.getName());
        if (baseName == null) {
            return;
        }
        File pictureDir = new File(Environment.getExternalStorageDirectory(), "PF_BATTLE/PICTURES/");
        pictureDir.mkdirs();
        try {
            // Failures are only logged; the caller is not told.
            copyPicture(file, pictureDir, baseName);
        } catch (IOException e) {
            Log.e(TAG, "Can't import " + file.getAbsolutePath(), e);
        }
    }

    /**
     * The whole file as UTF-8 text, or "" when it can't be read.
     */
    public static String readFileText(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // The bytes are decoded as UTF-8, the encoding writeFileText uses.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Can't read " + file.getAbsolutePath(), e);
            // An unreadable file and an empty file both give "".
            return "";
        }
    }

    /**
     * The position of the item equal to text, or -1.
     */
    public static int indexOfItem(ArrayAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // text must not be null, since items are compared with text.equals.
            if (text.equals(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Shows the full app's store page; its package is this one without ".lite".
     */
    public static void openStorePage(Context context) {
        // Every ".lite" is removed: "com.telladex.lite.pfbattle" becomes "com.telladex.pfbattle".
        String fullPackage = context.getPackageName().replace(".lite", "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fullPackage));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without an app for market: links, nothing is shown, and the failure is only logged.
            Log.e(TAG, "No store app to show " + fullPackage, e);
        }
    }

    /**
     * Stand-in for the analytics service: it only logs the event.
     */
    public static void trackEvent(String category, String action, String label) {
        Log.d(TAG, String.format("event %s / %s / %s", category, action, label));
    }

    /**
     * Stand-in for the analytics service: it only logs the screen.
     */
    public static void trackScreen(String path) {
        Log.d(TAG, "screen " + path);
    }

    // "name (1)", "name (2)"... until no file "<candidate><suffix>" exists in the folder; a "(n)"
    // already in the name is dropped first, as the import listeners do.
    private static String nextFreeName(File dir, String name, String suffix) {
        // Numbering starts at 1 even for a plain name, so the name itself is never returned. For
        // example, "Orc", with "Orc" and "Orc (1)" taken, gives "Orc (2)".
        String base = name.replaceFirst("\\([0-9]+\\)", "").trim();
        int index = 1;
        String candidate;
        do {
            candidate = base + " (" + index + ")";
            index++;
        } while (new File(dir, candidate + suffix).exists());
        return candidate;
    }

    // Copies the picture stored under key in the pictures preferences into dir as
    // <baseName>.<ext>; nothing happens when there is none.
    private static void exportPicture(SharedPreferences pictures, String key, File dir,
            String baseName) throws IOException {
        String path = pictures.getString(key, null);
        if (path == null) {
            return;
        }
        File picture = new File(path);
        // A stored path whose file no longer exists is skipped.
        if (picture.exists()) {
            copyPicture(picture, dir, baseName);
        }
    }

    // The file name without its extension for a picture, or null for other files.
    private static String pictureBaseName(String fileName) {
        // Only the last dot counts: "a.b.png" gives "a.b", and a name with no dot gives null.
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return null;
        }
        String extension = fileName.substring(index).toLowerCase();
        for (String pictureExtension : pictureExtensions) {
            if (pictureExtension.equals(extension)) {
                return fileName.substring(0, index);
            }
        }
        return null;
    }

    // Copies source into dir as <baseName> plus the source's extension, first deleting other
    // pictures of that base name so that one picture stands for it.
    private static void copyPicture(File source, File dir, String baseName) throws IOException {
        String fileName = source.getName();
        int index = fileName.lastIndexOf(".");
        // The target keeps the source's extension. Copying Orc.jpg into a folder holding Orc.png
        // leaves only Orc.jpg.
        File target = new File(dir, baseName + (index == -1 ? "" : fileName.substring(index)));
        // Opening the output would truncate the file, so a file copied onto itself would lose its
        // content. Here that case is left as it is.
        if (target.getCanonicalPath().equals(source.getCanonicalPath())) {
            return;
        }
        File[] others = dir.listFiles(new BaseNameFilter(baseName));
        if (others != null) {
            for (File other : others) {
                // Only pictures of this base name are deleted, and never the source, which may sit
                // in the same folder under another extension.
                if (pictureBaseName(other.getName()) != null
                        && !other.getCanonicalPath().equals(source.getCanonicalPath())) {
                    other.delete();
                }
            }
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void writeFileText(File file, String text) throws IOException {
        // An existing file is truncated and replaced.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
