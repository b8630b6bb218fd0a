package com.telladex.lite.pfbattle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telladex.bestiary.Monster;

import java.util.Set;

/**
 * The MONSTER MINIATURES fragment.
 */
public final class BattleMiniaturesFragment extends Fragment
{
    /**
     * Set when a binding arrives before the host is attached; onAttach replays the load with
     * forceBinding true and then clears it.
     */
    private boolean pendingLoad;
    // the MINIATURES grid with the monster ones on it
    GridView grid;
    // current successive idx turn
    int currentTurn;
    // the master battle, including all the battle info and monsters. 
    Battle battle;
    // a custom array adapter for the grid that displays our miniatures 
    MiniatureAdapter adapter;
    // to know if we already have been created
    public boolean initialized;
    // observes changes in adapter and refreshes view
    private DataSetObserver observer;
    // a short cut to our preferences widget
    SharedPreferences prefs;
    // a widget to load the bitmaps
    BitmapLoader bitmapLoader;

    /**
     * Constructor. When created, we will have <em>NO</em> adapter.
     */
    public BattleMiniaturesFragment()
    {
        super();       
        // One observer instance is kept for the fragment's life, so every battle bound later
        // registers the same object.
        this.observer = new AdapterDataObserver(this);
        // Minus one marks "no current turn yet"; scrollToPosition ignores it and the adapter never
        // highlights it, since grid positions start at zero.
        this.currentTurn = -1;
        this.initialized = false;
        this.pendingLoad = false;
        this.bitmapLoader = new BitmapLoader();
    }

    /**
     * We need to be able to binf ta battle to the current data, this may happene before or after 
     * the activity has been created or the view destroyed (with orientation changes and stuff).
     * @param battle the battle we will displaying
     * @param forceBinding if true we will recreate the battle forcefully even if it says is unchanged
     *                     as after a orientation change
     */
    private void loadBattle(Battle battle, boolean forceBinding) {

        // if new data or forced binding
        // we only need to reset the adapter if we already loaded a battle, as we will provide a new one
        // when the activity is created if this is the first binding
        if (battle != this.battle || forceBinding) {

            // we will save it in memory, since it may not be time to create our slap-in-the-face
            this.battle = battle;

            // if we havent been created or our contaniing activity hasnt been created we do nothing.
            if (this.initialized && battle != null) {

                // Stops here before the observer is registered, so a battle bound while detached
                // is only remembered and not yet shown.
                if (!isAdded()) {
                	// not attached yet, load it once we are
                	pendingLoad = true;
                	return;
                }
                // register an observer, this way whenever the data in our battle monsters adapter is changed
                // we will be able to reset the view immediately by simply refrehing our grid adapter
                this.battle.registerObserver(this.observer);

                // if we alreayd had an adapter, clearing this will fire the observer before anything is done
                // but, hey, it will only refresh the view...
                if (this.adapter != null)
                    this.adapter.clear();

                // Clearing the old adapter above may fire the observer, which only refreshes the
                // grid, before the new adapter replaces it.
                Log.d("[PF BATTLE] BattleMiniaturesFragment ", "loadBattle");
                
                // now, we can safely create a new miniature adapter and attach it to our grid
                this.adapter = new MiniatureAdapter(this, this.getActivity(), R.layout.battle_monster_miniature , R.id.miniatureTitle, this.battle);
                // The new adapter is built over the battle's combatant list, so its contents
                // follow that list.
                this.grid.setAdapter(this.adapter);
                // The turn is stored as the grid position to highlight; the adapter compares each
                // row position against it.
                this.currentTurn = this.battle.getTurn();
                // Replays the grid's layout animation so the rebound rows animate in.
                this.grid.scheduleLayoutAnimation();
                
                // but if we entered into add monster mode, we better stop it
                boolean choosingMonsters = ((BattleMainActivity)this.getActivity()).mainState == 100 ;

                // and now we should force the add monsters, if the damn list is empty, we like to stay in control...
                if (this.adapter.isEmpty() && !choosingMonsters)
                    ((BattleMainActivity)this.getActivity()).showAddMonsters();
            }
        }   
    }

    /**
     * scrolls our grid to the given position
     * @param pos the position to scroll the grid to
     */
    void scrollToPosition(int pos) {
        // Minus one means no turn is known, so there is nothing to scroll to.
        if (pos != -1)
            this.grid.post(new SelectPositionRunnable(this, pos));
    }
    
    // ** lifecycle *********************************************************************************************************
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared before inflating, the same as the alterations fragment does in its constructor.
        this.setRetainInstance(false);
        return inflater.inflate(R.layout.battle_miniatures_fragment, container, false);
    }

    @Override
    public final void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// Replays a load deferred while detached, forced so the unchanged battle reference still
    	// gets bound.
    	if (this.pendingLoad) {
    		loadBattle(this.battle, true);
    		pendingLoad = false;
    	}
    }
    
    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called with true before the grid is looked up.
        setHasOptionsMenu(true);

        // The grid is looked up through the activity, so the layout must already be in the
        // activity's view tree at this point.
        Log.d("[PF BATTLE] BattleMiniaturesFragment ", "onActivityCreated");
        // get the grid in our layout and store it for further reference
        this.grid = (GridView) this.getActivity().findViewById(R.id.miniaturesGrid);
        // also, a shortup on our preferences
        this.prefs = ((BattleMainActivity)this.getActivity()).picturesPrefs;
        
        // if we are newly created (read=without a previous binding from a change of configuration)
        if (!this.initialized) {
            // flag initialized
            this.initialized = true;
            // and bind the data
            loadBattle(this.battle, true);
            // force the scroll to the current turn, which loadBattle has just read
            scrollToPosition(this.currentTurn);
        } else {
            // otherwise, just set the already created adapters as our adapters and hope for the best ;)
            this.grid.setAdapter(this.adapter);
        }

        // display a nice round back button in our action bar when displaying two root fragments on the action bar
        boolean twoPane = this.getActivity().findViewById(R.id.frame_left) != null;
        // A left frame in the activity layout means a two-pane layout, where this fragment's own
        // command bar is hidden and no up button is set.
        if (twoPane) {
            this.getActivity().findViewById(R.id.battle_miniatures_command_layout).setVisibility(View.GONE);
        } else {
            this.getActivity().findViewById(R.id.battle_miniatures_command_layout).setVisibility(View.VISIBLE);
            // turn actionbar up button as "home as up"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                this.getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        BattleTools.trackScreen("/BattleMiniatures");        
    }
    
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }
    
    // ** actions listeners *********************************************************************************************************
    
    /**
     * Boton condiciones en cada miniatura.
     * Abre el menu de condiciones para la entidad relacionada.
     * @param v la vista desde donde se invoca.
     */
    public final void onClickMiniatureConditions(View v) {
        // get the tag for the entity involved
        int idx = (Integer) v.getTag();
        // The view tag holds the combatant's position, set by the adapter on every bind, so it
        // indexes the same list the grid shows.
        BattleParticipant bp = this.battle.getCombatants().get(idx);

        // prepare master fragment/activity state in case we need to control the back key
        ((BattleMainActivity)this.getActivity()).mainState = 7 ; 

        // create fragment transaction
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        // The animations are set before the replace so they apply to this transaction.
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ConditionsFragment fragment = new ConditionsFragment(); 
        ft.replace(R.id.frame_main, fragment, "TAG_BATTLE_MONSTER_CONDITIONS_FRAGMENT");
        ft.addToBackStack((String) null);
        // The conditions are bound before commit, so the new fragment already holds the battle and
        // participant when it is created.
        fragment.bindConditions(this.battle, bp, false);
        ft.commit();
        
        BattleTools.trackEvent("Click", "Miniature", "Conditions");
    }

    /**
     * Boton defensas en cada miniatura.
     * Determina las defensas de la entidad relacionada y las muestra en un dialog de tipo hint
     * @param v la vista desde donde se invoca.
     */
    @SuppressWarnings("unchecked")
    public final void onClickMiniatureDefenses(View v) {
    	// get the tag for the entity involved
    	int idx = (Integer) v.getTag();
    	Monster monster = this.battle.getCombatants().get(idx).getSheet();

    	// deconstruct our arrays into strings
    	String immunities = " - ";
    	// Each list starts with " - " and every entry ends in "; ", so an empty sheet list still
    	// shows a dash instead of a blank.
    	for(String element : monster.immunities) {
    		immunities += element + "; ";
    	}
    	String resistances = " - ";
    	Set<String> keys = (Set<String>) monster.resistances.keySet();
    	for(String element : keys) {
    		resistances += element + " " + monster.resistances.get(element) + "; ";
    	}
    	String defensiveAbilities = " - ";
    	keys = (Set<String>) monster.defensiveAbilities.keySet();
    	for(String element : keys) {
    		defensiveAbilities += element + "; ";
    	}
    	String weaknesses = " - ";
    	keys = (Set<String>) monster.weaknesses.keySet();
    	for(String element : keys) {
    		weaknesses += element + "; ";
    	}

    	// display our dialog with the information
    	String message = String.format("[%s]\n %s\n\n[%s]\n %s",
    			this.getString(R.string.monster_immune),
    			immunities, 
    			this.getString(R.string.monster_resist),
    			resistances);
    	// Immunities and resistances come first, then defensive abilities and weaknesses, each
    	// under its bracketed label.
    	message += String.format("\n\n[%s]\n %s\n\n[%s]\n %s",
    			this.getString(R.string.monster_def_ab),
    			defensiveAbilities,
    			this.getString(R.string.monster_weak),
    			weaknesses);
    	BattleMainActivity.showHint(message, v);
        
        // google analytics
        BattleTools.trackEvent("Click", "Miniature", "Defenses");
    }

    /**
     * Boton tiradas de salvación en cada miniatura.
     * Determina las tiradas de salvación de la entidad y las muestra en un dialog de tipo hint.
     * @param v la vista desde donde se invoca.
     */
    @SuppressWarnings("unchecked")
    public final void onClickMiniatureTS(View v) {
        // get the tag for the entity involved
        int idx = (Integer) v.getTag();
        BattleParticipant bp = this.battle.getCombatants().get(idx);
        Monster monster = bp.getSheet();

        StringBuilder others = new StringBuilder();
        String[] labels = {
            this.getString(R.string.monster_for),
            this.getString(R.string.monster_ref),
            this.getString(R.string.monster_will)
        };
        String[] values = new String[3];
        if (bp.cacheEnabled) {
            // Cached combatants keep their saves as text split by ';', fortitude then reflex then
            // will, for example "5;3;1".
            String[] parts = bp.cachedSaves.split(";");
            // split drops a trailing empty part, so a note with an empty will has two parts; the
            // missing save shows as 0.
            if (parts.length > 1) {
                values[0] = parts[0] + "";
                values[1] = parts[1] + "";
                values[2] = parts.length > 2 ? parts[2] : "0";

            } else {
                // A note without separators shows all three saves as zero.
                values[0] = values[1] = values[2] = "0";
            }            
        } else {
            values[0] = monster.fortitude.get("FORTITUDE") + "";
            values[1] = monster.reflex.get("REFLEX") + "";
            values[2] = monster.will.get("WILL") + "";

            // Touch save bonuses are only listed for sheet-backed combatants; cached ones show
            // none.
            Set<String> keys = (Set<String>) monster.touchSaveBonus.keySet();
            for (String s : keys) {
                others.append(s + " " + (String) monster.touchSaveBonus.get(s) + ";");
            }
        }
        // The labels and values arrays line up by index: fortitude, reflex, will.
        String rollText = BattleTools.buildRollText(labels, values, others.toString(), this.getString(R.string.monster_ts_ext));

        // display a hint with this rollText
        BattleMainActivity.showHint(rollText, v);
        
        // google analytics
        BattleTools.trackEvent("Click", "Miniature", "TS");
    }
}
