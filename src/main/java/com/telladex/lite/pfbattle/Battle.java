/*
 * Tracks a combat as an observable, ordered Vector of participants plus the current round and turn
 * index, and stores the whole state as JSON in the battle_list SharedPreferences under the
 * battle's name. attach() has to run first: it binds the Context, preferences and monster loader,
 * marks the battle ready and reloads sheets for restored participants; until then save() returns
 * false and several setters skip update(). Most changes end in update(), which raises turn to at
 * least 0, saves, and calls notifyChanged() so registered DataSetObservers refresh. Additions and
 * initiative changes re-sort the list with the comparator chosen by sortMode, while nextTurn() and
 * previousTurn() walk it with wraparound, skipping dead participants and counting rounds. Every
 * public method is synchronized on the instance.
 */
package com.telladex.lite.pfbattle;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.util.Log;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

import com.telladex.bestiary.MonsterLoader;

// Data model.
public final class Battle
        extends DataSetObservable {
    /**
     * Participants in display order; null until attach() or setCombatants() supplies a list. turn
     * and every index argument refer to positions in it, and sort() can move those positions.
     */
    private Vector<BattleParticipant> combatants;

    /**
     * Both comparators are built once; sortMode picks which one sort() applies.
     */
    private Comparator nameComparator = new NameComparator(this);
    private Comparator initiativeComparator = new InitiativeComparator(this);
    // 0 sorts by name, 1 by initiative
    private int sortMode = 1;

    /**
     * Set by attach(); saveAs(), createCombatant() and the expiry Toast in nextTurn() all depend
     * on it.
     */
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private MonsterLoader loader;

    // Init fields
    private String battleName;
    /**
     * Becomes true only in attach(). Until then save() returns false, and setRound(), setTurn()
     * and setCombatants() skip update(), so no preference write is tried without a Context.
     */
    private boolean ready = false;

    // Current
    private int round;
    /**
     * Index into combatants of the participant whose turn it is; -1 means no turn yet, which
     * update() raises to 0.
     */
    private int turn = -1;

    /**
     * Strips every condition whose expiry round is at or before the given round, re-applies the
     * combatant's effects when one went, and returns their names joined as "name; ". Returns ""
     * when nothing expired or the map is null.
     */
    private static String removeExpired(BattleParticipant combatant,
            int round) {
        String names = "";
        if (combatant.conditions != null) {
            // The keys are copied first so entries can be removed inside the loop without
            // iterating the live key set.
            String[] keys = new String[combatant.conditions.keySet().size()];
            combatant.conditions.keySet().toArray(keys);
            for (String key : keys) {
                // Each value is the round in which the condition ends: one ending in round 4 is
                // removed once round is 4 or higher.
                int expires = ((Integer) combatant.conditions.get(key)).intValue();
                if (expires <= round) {
                    combatant.conditions.remove(key);
                    names = new StringBuilder(String.valueOf(names)).append(key).append("; ").toString();
                }
            }
        }
        // As on the conditions screen, the effects are re-applied unless cacheEnabled is set.
        if (names.length() > 0 && !combatant.cacheEnabled) {
            combatant.applyEffects(true);
        }
        return names;
    }

    /**
     * Writes toJson() under title in the battle_list preferences and commits. battleName follows
     * title only when JSON was produced. Returns false when not attached or when serialisation
     * failed.
     */
    private synchronized boolean saveAs(String title) {
        boolean success = false;

        if (ready) {
            Date now = new Date();
            long start = now.getTime();

            // Fetched here when still null, using the Context bound by attach().
            if (prefs == null) {
                prefs = context.getSharedPreferences("battle_list", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
            }

            // Check if we have a JsonObject representing the Battle state
            String json = toJson();
            if (json != null) {
                battleName = title;
                prefsEditor.putString(battleName, json);
                success = true;
            } else {
                Log.e("[PFBATTLE - BATTLE]", "Can't get JsonObject state for saving");
            }
            prefsEditor.commit();

            // The elapsed milliseconds are logged on each save, and update() triggers a save on
            // every change it handles.
            now = new Date();
            Log.d("[PFBATTLE - BATTLE]",
                    "[PFBATTLE - BATTLE]" + String.format(" Battle.saveAs time: %d", new Object[] {
                        Long.valueOf(now.getTime() - start)
                    }));
        }
        return success;
    }

    /**
     * Appends a letter to the original title until no participant has that title: with "Goblin"
     * and "Goblin(A)" taken, it tries "Goblin(A)" and then returns "Goblin(B)". The letter always
     * goes onto title, never onto the previous attempt.
     */
    private String uniqueName(String title) {
        char c = 'A';
        String str = title;
        while (indexOf(str) != -1) {
            str = new StringBuilder(String.valueOf(title)).append(String.format("(%s)", Character.valueOf(c))).toString();
            c++;
        }
        return str;
    }

    /**
     * Any sortMode other than 0 or 1 leaves the order unchanged.
     */
    private synchronized void sort() {
        switch (sortMode) {
            default:
                break;
            case 0:
                Collections.sort(combatants, nameComparator);
                break;
            case 1:
                Collections.sort(combatants, initiativeComparator);
                break;
        }
    }

    /**
     * Exact, case-sensitive title match that returns the first hit, or -1. The loop runs to the
     * end, but found stops later matches from replacing index.
     */
    public final synchronized int indexOf(String combatantName) {
        int index = -1;
        boolean found = false;
        for (int i = 0; i < combatants.size(); i++) {
            if ((!found)
                    && (combatants.get(i).getTitle().contentEquals(combatantName))) {
                found = true;
                index = i;
            }
        }
        return index;
    }

    /**
     * Empties the list and restarts at round 1; update() then moves turn from -1 to 0 before
     * saving.
     */
    public final synchronized void clear() {
        combatants.clear();

        round = 1;
        turn = -1;
        update();
    }

    /**
     * The value is taken as a total and stored as a roll, so 18 with a bonus of 3 stores 15. The
     * list is re-sorted afterwards, so position may then point to another participant.
     */
    public final synchronized void setInitiative(int position, int initiativeValue) {
        int initiativeBonus = combatants.get(position).getInitiativeBonus();
        int initiativeRoll = initiativeValue - initiativeBonus;
        combatants.get(position).setInitiativeRoll(initiativeRoll);
        sort();
        update();
    }

    /**
     * Binds the Context and preferences, creates an empty list at round 1 if none was set, and
     * marks the battle ready. Restored participants get their sheets reloaded, except cached ones
     * from addFromMap(), which have no sheet.
     */
    @SuppressWarnings("unchecked")
    public final synchronized void attach(Context newContext, String name) {
        battleName = name;

        context = newContext;
        prefs = newContext.getSharedPreferences("battle_list", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if (combatants == null) {
            combatants = new Vector();
            round = 1;
            turn = -1;
        }
        ready = true;
        // If MonsterLoader construction throws, the trace is printed and loader keeps its previous
        // value, which is null on a first attach.
        try {
            loader = new MonsterLoader();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Iterator it = combatants.iterator();
        while (it.hasNext()) {
            BattleParticipant tempCombatant = (BattleParticipant) it.next();
            if (!tempCombatant.cacheEnabled) {
                tempCombatant.context = context;
                String sheetTitle = tempCombatant.getSourceName();
                // Own-list sources carry a My/ prefix that is stripped before loadMonster(), as
                // createCombatant() also does.
                if (sheetTitle.startsWith("My/")) {
                    sheetTitle = sheetTitle.replace("My/", "");
                }
                // The saved title and current hit points are kept: the template is not applied
                // to them a second time.
                String savedTitle = tempCombatant.getTitle();
                int savedHitPoints = tempCombatant.getHitPoints();
                tempCombatant.setSheet(BattleTools.loadMonster(context, sheetTitle, loader));
                tempCombatant.applyEffects(false);
                tempCombatant.setTitle(savedTitle);
                tempCombatant.setHitPoints(savedHitPoints);
            }
        }
        update();
    }

    @SuppressWarnings("unchecked")
    public final synchronized void setCombatants(Vector newCombatants) {
        combatants = newCombatants;
        if (ready) {
            update();
        }
    }

    /**
     * Out-of-range indexes return false and change nothing. Removing at or before the current turn
     * moves turn back by one so the same participant keeps it: with turn 3, removing index 1 gives
     * turn 2. Removing the current participant hands the turn to the one before it.
     */
    public final synchronized boolean remove(int index) {
        boolean completed = false;
        if ((index < 0) || (index >= combatants.size())) {
            completed = false;
        } else {
            combatants.remove(index);
            completed = true;
            if (index <= turn) {
                turn -= 1;
            }
            update();
        }
        return completed;
    }

    /**
     * Applies damage only when the participant is in this battle by equals(); otherwise returns
     * false and does not update.
     */
    public final synchronized boolean damage(BattleParticipant combatant, int damageAmount) {
        boolean completed = false;
        int index = combatants.indexOf(combatant);
        if (index >= 0) {
            combatant.damage(damageAmount);
            update();
            completed = true;
        }
        return completed;
    }

    /**
     * The int argument is unused; the call delegates with MonsterTemplate.None.
     */
    public final synchronized boolean add(String name, String title, int ignored) {
        return add(name, title, MonsterTemplate.None);
    }

    /**
     * Builds the participant through createCombatant(), appends it and re-sorts; always returns
     * true.
     */
    public final synchronized boolean add(String monsterTitle, String combatantTitle,
            MonsterTemplate template) {
        BattleParticipant entity = createCombatant(monsterTitle, combatantTitle, template);
        combatants.add(entity);
        sort();
        update();
        return true;
    }

    /**
     * Builds a participant without a sheet from a map of strings keyed NAME, INIT, HP, IS_NPC, AC,
     * AC_FLAT, AC_TOUCH, FORT, REF and WILL. INIT and HP must parse as integers, or
     * Integer.valueOf throws before update() runs. The name is made unique first, and initiative
     * is rolled only after the bonus is set.
     */
    public final synchronized boolean addFromMap(HashMap entity) {
        String name = uniqueName((String) entity.get("NAME"));
        BattleParticipant combatant = new BattleParticipant();
        combatants.add(combatant);
        combatant.setTitle(name);
        combatant.setInitiativeBonus(Integer.valueOf((String) entity.get("INIT")).intValue());
        combatant.rollInitiative();
        combatant.setHitPoints(Integer.valueOf((String) entity.get("HP")).intValue());
        combatant.cachedMaxHitPoints = Integer.valueOf((String) entity.get("HP"));
        // cacheEnabled marks it as built from cached values, so attach() does not reload a sheet
        // for it and removeExpired() does not re-apply its effects.
        combatant.cacheEnabled = true;

        // Only the exact string false clears isNpc; any other value sets it.
        if (((String) entity.get("IS_NPC")).contentEquals("false")) {
            combatant.isNpc = false;
        } else {
            combatant.isNpc = true;
        }

        // AC, flat-footed AC and touch AC are packed as "a;b;c;". The saves are packed the same
        // way into cachedSaves.
        String armorClassText = String.format("%s;%s;%s;", new Object[] {
                entity.get("AC"), entity.get("AC_FLAT"), entity.get("AC_TOUCH")
        });
        String savesText = String.format("%s;%s;%s;", new Object[] {
                entity.get("FORT"), entity.get("REF"), entity.get("WILL")
        });

        combatant.cachedArmorClass = armorClassText;
        combatant.cachedSaves = savesText;
        sort();
        update();

        return true;
    }

    /**
     * Loads the sheet and builds the participant without adding it to the list. Both branches make
     * the title unique against the current participants.
     */
    public final synchronized BattleParticipant createCombatant(String monsterTitle,
            String combatantTitle, MonsterTemplate template) {
        BattleParticipant combatant;
        // Entries from the user's own list are prefixed with My/
        if (monsterTitle.startsWith("My/")) {
            // Own-list entries also get stored effects, read from alterations_new under
            // combatantTitle with "" as the default, and those effects are applied.
            String sheetTitle = monsterTitle.replace("My/", "");
            combatant = new BattleParticipant(monsterTitle, BattleTools.loadMonster(context, sheetTitle, loader),
                    template,
                    1, context);
            combatant.setTitle(uniqueName(combatantTitle));
            combatant.effects = context.getSharedPreferences("alterations_new", Context.MODE_MULTI_PROCESS).getString(
                    combatantTitle, "");
            combatant.applyEffects(false);
        } else {
            // Library entries take the title BattleParticipant derives from the sheet;
            // combatantTitle is not used.
            combatant = new BattleParticipant(monsterTitle, BattleTools.loadMonster(context, monsterTitle, loader),
                    template,
                    1, context);
            combatant.setTitle(uniqueName(combatant.getTitle()));
        }
        return combatant;
    }

    /**
     * Returns null for an index outside the list.
     */
    public final synchronized String nameAt(int index) {
        synchronized (this) {
            if ((index < 0) || (index >= combatants.size())) {
                return null;
            }
        }
        return combatants.get(index).getTitle();
    }

    /**
     * Rerolls every participant, re-sorts, and starts over at round 1 with the first participant
     * in order.
     */
    public final synchronized void restart() {
        for (Iterator iterator = combatants.iterator(); iterator.hasNext();) {
            ((BattleParticipant) iterator.next()).rollInitiative();
        }
        sort();
        turn = 0;
        round = 1;
        update();
    }

    /**
     * Gives the row dropped after row to an initiative that sorts it there. A to of -1 means above
     * the top: the roll makes its initiative one more than the first row's, so a first row at 20
     * and a bonus of 2 give roll 19 and initiative 21.
     */
    public final synchronized void reorder(int from, int to) {
        if (to == -1) {
            BattleParticipant p = combatants.get(from);
            p.setInitiativeRoll(combatants.get(0).getInitiative()
                    - p.getInitiativeBonus() + 1);
        } else {
            // The row already sits directly below to, so nothing changes and nothing is saved.
            if (from == to + 1) {
                return;
            }
            BattleParticipant drop = combatants.get(from);
            BattleParticipant target = combatants.get(to);
            BattleParticipant above = null;
            int newInit = target.getInitiative();
            int abovenewInit = 0;
            if (to < combatants.size() - 1) {
                above = combatants.get(to + 1);
                abovenewInit = above.getInitiative();
            }
            // When to is the last row, the dropped row gets one less initiative than that row.
            if (above == null) {
                int newRoll = target.getInitiative() - drop.getInitiativeBonus() - 1;
                drop.setInitiativeRoll(newRoll);
            }
            else if (newInit > abovenewInit + 1) {
                int newRoll = target.getInitiative() - drop.getInitiativeBonus() - 1;
                drop.setInitiativeRoll(newRoll);

            } else {
                int newRoll = target.getInitiative() - drop.getInitiativeBonus();
                drop.setInitiativeRoll(newRoll);
                drop.tieBreakOrder = (target.tieBreakOrder + 1);
                for (int i = to + 1; i < combatants.size(); i++) {
                    BattleParticipant p = combatants.get(i);
                    if (p.getInitiative() == newInit) {
                        if (combatants.get(i) == drop) {
                            break;
                        }
                        combatants.get(i).tieBreakOrder += 1;
                    } else {
                        break;
                    }
                }
            }
        }
        sort();
        update();
    }

    public final synchronized void setBattleName(String text) {
        battleName = text;
    }

    public final synchronized boolean heal(BattleParticipant combatant, int value) {
        boolean completed = false;
        int index = combatants.indexOf(combatant);
        if (index >= 0) {
            combatant.heal(value);
            update();
            completed = true;
        }
        return completed;
    }

    /**
     * Advances to the next participant who is not dead, wrapping to index 0 and adding a round at
     * the end of the list. Returns turn unchanged when the list is empty.
     */
    public final synchronized int nextTurn() {
        if (combatants.isEmpty()) {
            return turn;
        }
        int start = turn;
        turn += 1;
        if (turn >= combatants.size()) {
            turn = (combatants.size() == 0 ? -1 : 0);
            round += 1;
        }
        // Dead participants are skipped, but their expired conditions are still cleared as the
        // turn passes them. The loop stops if it returns to the starting index, so a list where
        // all are dead still ends.
        while ((combatants.get(turn).isDead()) && (start != turn)) {
            removeExpired(combatants.get(turn), round);
            turn += 1;
            if (turn >= combatants.size()) {
                turn = (combatants.size() == 0 ? -1 : 0);
                round += 1;
            }
        }
        // Conditions ending by this round are cleared for the participant now acting, and their
        // names appear in a short Toast.
        String expired = removeExpired(combatants.get(turn), round);
        if (expired.length() > 0) {
            String message = String.format("%s terminated.", expired);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        update();
        return turn;
    }

    public final synchronized void resetCombatant(int index) {
        combatants.get(index).rollInitiative();
        sort();
        update();
    }

    /**
     * Steps back over dead participants like nextTurn() and lowers the round on wraparound, but
     * clears no conditions.
     */
    public final synchronized int previousTurn() {
        if (combatants.isEmpty()) {
            return turn;
        }
        int start = turn;
        turn -= 1;
        if (turn < 0) {
            turn = (combatants.size() - 1);
            round -= 1;
        }
        while ((combatants.get(turn).isDead()) && (start != turn)) {
            turn -= 1;
            if (turn < 0) {
                turn = (combatants.size() - 1);
                round -= 1;
            }
        }
        // The round never drops below 1: stepping back from index 0 in round 1 lands on the last
        // row and stays in round 1.
        if (round <= 0) {
            round = 1;
        }
        update();
        return turn;
    }

    public final synchronized void setRound(int value) {
        round = value;
        if (ready) {
            update();
        }
    }

    public final synchronized void setTurn(int value) {
        turn = value;
        if (ready) {
            update();
        }
    }

    /**
     * Saves under the current battleName; returns false before attach().
     */
    public final synchronized boolean save() {
        if (!ready) {
            return false;
        }
        return saveAs(battleName);
    }

    /**
     * Returns null when BattleTools cannot build the JSON, after logging the error.
     */
    public final synchronized String toJson() {
        String json = null;
        try {
            json = BattleTools.battleToJson(this);
        } catch (JSONException e) {
            Log.e("[PFBATTLE - BATTLE]", "[PFBATTLE - BATTLE]Error in saving battle");
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Called after most changes: raises turn from -1 to 0, writes the whole battle to preferences
     * with commit(), then notifies registered observers such as the fragment's dataObserver.
     */
    public final synchronized void update() {
        if (turn < 0)
            turn = 0;
        save();
        notifyChanged();
    }

    public final synchronized String getBattleName() {
        return battleName;
    }
    
    public final synchronized int getRound() {
        return round;
    }

    public final synchronized int getTurn() {
        return turn;
    }

    /**
     * Returns the live Vector, not a copy, so changes made through it bypass sort() and update().
     */
    public final synchronized Vector<BattleParticipant> getCombatants() {
        return combatants;
    }
}
