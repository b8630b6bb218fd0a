package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The initiative list and the turn, removal and reorder rules of Battle. */
@RunWith(RobolectricTestRunner.class)
public class InitiativeTest {

    /** Saves a battle of sample monsters with these initiative totals, as the app saves one. */
    static void seedBattle(String name, String[] ids, int[] inits) {
        // Each name is added with the same id and title, as a sample monster with no template.
        Battle battle = new Battle();
        battle.attach(RuntimeEnvironment.getApplication(), name);
        for (String id : ids) {
            battle.add(id, id, MonsterTemplate.None);
        }
        // Totals are set only after every monster is in, so each sort sees the whole list.
        for (int i = 0; i < ids.length; i++) {
            // The index is looked up for each name because setInitiative re-sorts the list and
            // earlier indices go stale.
            battle.setInitiative(battle.indexOf(ids[i]), inits[i]);
        }
    }

    /** The first view under root that is a button with this text. */
    static View button(View root, String text) {
        // contentEquals, as getText returns a CharSequence that need not be a String, so equals
        // could fail on the same text.
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no button matches; callers dereference the result, so a missing button fails
        // the test there.
        return null;
    }

    /** Taps the item of this title in the quick-action popup shown last. */
    private static void quickAction(String title) {
        // Quick actions list their items in R.id.tracks of the newest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no quick actions shown", popup != null && popup.isShowing());
        ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
        for (int i = 0; i < tracks.getChildCount(); i++) {
            TextView label = (TextView) tracks.getChildAt(i).findViewById(R.id.tv_title);
            if (label != null && title.contentEquals(label.getText())) {
                tracks.getChildAt(i).performClick();
                // Runs posted work so the action's effects are in place before the caller asserts.
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no quick action " + title);
    }

    /**
     * When the list has no view for a position, one is built from the adapter without attaching
     * it.
     */
    private static View row(BattleInitFragment home, int position) {
        View row = home.getViewForPosition(position);
        return row != null ? row : home.adapter.getView(position, null, home.list);
    }

    /** Taps a row of the list and then the item of its quick actions. */
    private static void rowAction(BattleInitFragment home, String name, int titleId) {
        int position = home.battle.indexOf(name);
        // The row's position doubles as its id.
        home.list.performItemClick(row(home, position), position, position);
        quickAction(home.getString(titleId));
    }

    /**
     * Titles in the battle's current order, which the tests compare against.
     */
    private static List<String> order(Battle battle) {
        List<String> names = new ArrayList<String>();
        for (BattleParticipant p : battle.getCombatants()) {
            names.add(p.getTitle());
        }
        return names;
    }

    /**
     * The clip carries the dragged row's position as text; events that carry no data pass null.
     */
    private static DragEvent drag(int action, float x, float y, String clip) {
        return DragEvent.obtain(action, x, y, 0, 0, 0, null, null,
                clip == null ? null : ClipData.newPlainText("INIT_DRAG", clip), null, null, false);
    }

    private static void sendDrag(View view, DragEvent event) throws Exception {
        // A real drag session cannot run here, so View's non-public handler is called by
        // reflection to deliver each event.
        Method handler = View.class.getDeclaredMethod("callDragEventHandler", DragEvent.class);
        handler.setAccessible(true);
        handler.invoke(view, event);
        TestSupport.idle();
    }

    @Test
    public void initiativeListDrivesTurnsAndQuickActions() throws Exception {
        // Totals 20, 15 and 10 keep the order as given.
        seedBattle("Fight", new String[] {"Goblin", "Cave Lizard", "Clockwork Sentry"}, new int[] {20, 15, 10});
        BattleMainActivity activity = TestSupport.start();
        BattleInitFragment home = (BattleInitFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TAG_BATTLE_INIT_FRAGMENT");
        Battle battle = activity.battle;
        View root = home.getView();
        View next = button(root, "Next");
        View previous = button(root, "Previous");
        assertEquals(Arrays.asList("Goblin", "Cave Lizard", "Clockwork Sentry"), order(battle));
        assertEquals(0, battle.getTurn());
        assertTrue(TestSupport.text(root).contains(activity.getString(R.string.battle_init_list_title, 1)));

        // Two Nexts reach the last row (turn 2); the third wraps to turn 0 and starts round 2.
        next.performClick();
        next.performClick();
        assertEquals(2, battle.getTurn());
        next.performClick();
        // Lets the posted title change run before the switcher is read.
        TestSupport.idle();
        assertEquals(0, battle.getTurn());
        assertEquals(2, battle.getRound());
        // Robolectric's ViewAnimator shadow flips the shown child but not getNextView(), so the
        // second title lands in the hidden child: read the switcher's texts, not what is shown.
        ViewGroup switcher = (ViewGroup) root.findViewById(R.id.battle_init_title_switcher);
        assertEquals(activity.getString(R.string.battle_init_list_title, 2), ((TextView) switcher.getChildAt(1)).getText().toString());
        // Previous from the first row of round 2 goes back to the last row of round 1.
        previous.performClick();
        assertEquals(2, battle.getTurn());
        assertEquals(1, battle.getRound());
        next.performClick();

        // Round 2, the goblin acts; the lizard is dead and skipped.
        BattleParticipant lizard = battle.getCombatants().get(1);
        BattleParticipant sentry = battle.getCombatants().get(2);
        // 100 damage kills the lizard, so Next from the goblin (turn 0) lands on the sentry (turn
        // 2).
        battle.damage(lizard, 100);
        next.performClick();
        assertEquals(2, battle.getTurn());

        // Set makes the lizard's row the turn even though it is dead.
        rowAction(home, "Cave Lizard", R.string.battle_init_quick_set);
        assertEquals(1, battle.getTurn());

        // Dragging the sentry onto the goblin's row puts it just below the goblin.
        home.list.getOnItemLongClickListener().onItemLongClick(home.list, row(home, 2), 2, 2);
        View goblinRow = home.getViewForPosition(0);
        sendDrag(home.list, drag(DragEvent.ACTION_DRAG_STARTED, 0, 0, null));
        // One pixel inside the goblin row's top-left corner, so the point falls on that row and
        // not on its edge.
        sendDrag(home.list, drag(DragEvent.ACTION_DRAG_LOCATION, goblinRow.getLeft() + 1, goblinRow.getTop() + 1, null));
        sendDrag(home.list, drag(DragEvent.ACTION_DROP, goblinRow.getLeft() + 1, goblinRow.getTop() + 1, "2"));
        assertEquals(Arrays.asList("Goblin", "Clockwork Sentry", "Cave Lizard"), order(battle));
        // 19 is one below the goblin's 20 and above the lizard's 15, which puts the sentry between
        // them.
        assertEquals(19, sentry.getInitiative());

        rowAction(home, "Cave Lizard", R.string.battle_init_quick_edit);
        EditInitDialog edit = (EditInitDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // An empty field sets nothing, by Set or the keyboard's action, and the dialog stays.
        edit.getView().findViewById(R.id.dialog_editinit_set).performClick();
        edit.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.idle();
        assertTrue(edit.isAdded());
        edit.editText.setText("30");
        edit.getView().findViewById(R.id.dialog_editinit_set).performClick();
        TestSupport.idle();
        // 30 is above every other total, so the lizard sorts first.
        assertEquals(Arrays.asList("Cave Lizard", "Goblin", "Clockwork Sentry"), order(battle));
        assertEquals(30, lizard.getInitiative());
        assertTrue(TestSupport.text(root).contains("Cave Lizard | 30"));

        rowAction(home, "Cave Lizard", R.string.battle_init_quick_roll);
        // The bounds fit a d20 roll of 1 to 20 plus a bonus of 2.
        assertTrue(lizard.getInitiative() >= 3 && lizard.getInitiative() <= 22);
        // After a reroll the totals must still run from high to low.
        for (int i = 1; i < battle.getCombatants().size(); i++) {
            assertTrue(battle.getCombatants().get(i - 1).getInitiative() >= battle.getCombatants().get(i).getInitiative());
        }

        rowAction(home, "Goblin", R.string.battle_init_quick_remove);
        // Math.max keeps the position valid if the goblin is already gone and indexOf gives -1.
        Animation slide = row(home, Math.max(0, battle.indexOf("Goblin"))).getAnimation();
        if (slide != null && battle.indexOf("Goblin") >= 0) {
            // The slide-out runs as a frame would run it; its end removes the row.
            long now = AnimationUtils.currentAnimationTimeMillis();
            // The first call starts the animation at now; the second, 1 ms past its duration, ends
            // it and fires its end listener.
            slide.getTransformation(now, new Transformation());
            slide.getTransformation(now + slide.computeDurationHint() + 1, new Transformation());
            TestSupport.idle();
        }
        // Whether by animation or at once, the goblin's row must be gone.
        assertEquals(-1, battle.indexOf("Goblin"));
        assertEquals(2, battle.getCombatants().size());

        // A rating of 1/8 is taken as the other fractions are; the treasure is shown as HTML.
        sentry.getSheet().challengeRating = "1/8";
        sentry.getSheet().treasure = "<b>standard</b>";
        button(root, "Menu").performClick();
        quickAction(activity.getString(R.string.battle_init_quick_info));
        BattleInfoDialog infoDialog = (BattleInfoDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        String info = TestSupport.text(infoDialog.getView());
        // The total is shown with a grouping separator, as 1,000.
        assertTrue(info, info.contains(activity.getString(R.string.dialog_battle_info_total_XP) + ": 1,000"));
        android.widget.ListView treasure = (android.widget.ListView) infoDialog.getView().findViewById(R.id.battle_info_treasure);
        assertEquals(2, treasure.getAdapter().getCount());
        BattlesTest.row(treasure, 0);
        // The HTML tags are dropped, so "<b>standard</b>" shows as [standard].
        assertTrue(TestSupport.text(treasure), TestSupport.text(treasure).contains("Clockwork Sentry - [standard] | "));
        // The reroll above may have put either combatant first.
        assertTrue(java.util.Arrays.asList(((java.util.Map) treasure.getAdapter().getItem(0)).get("KEY_TREASURE"),
                ((java.util.Map) treasure.getAdapter().getItem(1)).get("KEY_TREASURE")).contains("Cave Lizard - [none]"));
        infoDialog.getView().findViewById(R.id.battle_info_ok).performClick();
        TestSupport.idle();

        battle.setRound(5);
        // A roll of 40 is above any fresh roll, so a total of at most 21 shows the sentry was
        // rolled again.
        sentry.setInitiativeRoll(40);
        button(root, "Menu").performClick();
        quickAction(activity.getString(R.string.battle_init_quick_roll));
        // Rolling every combatant from the menu also restarts at round 1, turn 0.
        assertEquals(1, battle.getRound());
        assertEquals(0, battle.getTurn());
        assertTrue(sentry.getInitiative() <= 21);

        button(root, "Menu").performClick();
        quickAction(activity.getString(R.string.battle_init_quick_clear));
        assertTrue(battle.getCombatants().isEmpty());
        // Clear also empties the battle saved under "Fight" in the battle list prefs.
        assertTrue(BattleTools.jsonToBattle(activity.getBattleListPrefs().getString("Fight", null))
                .getCombatants().isEmpty());
    }

    /**
     * Takes name and hit point pairs and adds each as a player character; an odd count leaves a
     * name without its pair.
     */
    private static Battle pcBattle(String... namesAndHp) {
        Battle battle = new Battle();
        battle.attach(RuntimeEnvironment.getApplication(), "Rules");
        for (int i = 0; i < namesAndHp.length; i += 2) {
            HashMap<String, String> pc = new HashMap<String, String>();
            pc.put("NAME", namesAndHp[i]);
            pc.put("INIT", "0");
            pc.put("HP", namesAndHp[i + 1]);
            pc.put("IS_NPC", "false");
            battle.addFromMap(pc);
        }
        // Initiative falls with the order given.
        for (int i = 0; i < namesAndHp.length; i += 2) {
            // i steps by 2, so the totals are 40, 38, 36 and so on; the gaps of 2 leave room to
            // reorder between rows.
            battle.setInitiative(battle.indexOf(namesAndHp[i]), 40 - i);
        }
        return battle;
    }

    @Test
    public void turnsSkipTheDeadWrapRoundsAndEndConditions() {
        Battle empty = pcBattle();
        // With no combatants, both moves stay at 0 and the round stays at 1.
        assertEquals(0, empty.nextTurn());
        assertEquals(0, empty.previousTurn());
        assertEquals(1, empty.getRound());

        // C's 0 hit points count as dead.
        Battle battle = pcBattle("A", "10", "B", "10", "C", "0");
        assertEquals(Arrays.asList("A", "B", "C"), order(battle));
        // Back from the first row wraps to the last living one, and the round stays at 1.
        assertEquals(1, battle.previousTurn());
        assertEquals(1, battle.getRound());
        // From B the dead C is skipped and the round moves on once.
        assertEquals(0, battle.nextTurn());
        assertEquals(2, battle.getRound());
        assertEquals(1, battle.previousTurn());
        assertEquals(1, battle.getRound());

        Battle dead = pcBattle("X", "0", "Y", "-3");
        // When all are dead, Next stays on row 0 but the round still moves on.
        assertEquals(0, dead.nextTurn());
        assertEquals(2, dead.getRound());
        assertEquals(0, dead.previousTurn());
    }

    @Test
    public void removalAndReorderKeepTheTurnAndTheOrder() {
        Battle battle = pcBattle("A", "5", "B", "5", "C", "5", "D", "5");
        battle.setTurn(2);
        // Positions out of range (-1, and 4 in a list of 4) remove nothing and return false.
        assertFalse(battle.remove(-1));
        assertFalse(battle.remove(4));
        // Removing a row above the turn shifts the turn down by one, so it stays on C.
        assertTrue(battle.remove(0));
        assertEquals("C", battle.nameAt(battle.getTurn()));
        // Removing D, below the turn, leaves the turn on C.
        assertTrue(battle.remove(2));
        assertEquals("C", battle.nameAt(battle.getTurn()));
        assertEquals(Arrays.asList("B", "C"), order(battle));

        // A, B, C, D hold 40, 38, 36, 34.
        battle = pcBattle("A", "5", "B", "5", "C", "5", "D", "5");
        // reorder(from, to) puts row from just below row to; B already sits below A, so nothing
        // moves.
        battle.reorder(1, 0);
        assertEquals(Arrays.asList("A", "B", "C", "D"), order(battle));
        // -1 means the top: D takes A's 40 plus 1, which is 41.
        battle.reorder(3, -1);
        assertEquals(Arrays.asList("D", "A", "B", "C"), order(battle));
        assertEquals(41, battle.getCombatants().get(0).getInitiative());
        // D goes below C's 36 and takes 35.
        battle.reorder(0, 3);
        assertEquals(Arrays.asList("A", "B", "C", "D"), order(battle));
        assertEquals(35, battle.getCombatants().get(3).getInitiative());
        // Room between A (40) and B (38): D takes 39.
        battle.reorder(3, 0);
        assertEquals(Arrays.asList("A", "D", "B", "C"), order(battle));
        assertEquals(39, battle.getCombatants().get(1).getInitiative());
        // No room between A (40) and D (39): C ties with A and sorts right after it.
        battle.reorder(3, 0);
        assertEquals(Arrays.asList("A", "C", "D", "B"), order(battle));
        assertEquals(40, battle.getCombatants().get(1).getInitiative());

        // Tied totals: the higher bonus goes first, the others stay in the same order at each sort.
        battle = pcBattle("A", "5", "B", "5", "C", "5");
        // C's bonus of 3 makes it win the tie against the others.
        battle.getCombatants().get(2).setInitiativeBonus(3);
        for (String name : new String[] { "B", "A", "C" }) {
            battle.setInitiative(battle.indexOf(name), 20);
        }
        for (int i = 0; i < 20; i++) {
            // Re-sorting 20 times must keep A ahead of B each time, as A was before B when their
            // totals tied.
            battle.setInitiative(battle.indexOf("C"), 20);
            assertEquals(Arrays.asList("C", "A", "B"), order(battle));
        }
    }
}
