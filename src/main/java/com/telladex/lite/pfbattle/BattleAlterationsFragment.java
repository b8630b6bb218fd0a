package com.telladex.lite.pfbattle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * manages all the alterations, condition effects, of a specific participant of a battle, 
 * any other is basically ignored and untouched
 */
public final class BattleAlterationsFragment extends android.support.v4.app.ListFragment {

    public BattleAlterationsFragment () {
        super();            
        // Cleared in the constructor, before any view is made.
        this.setRetainInstance(false);
    }

    SimpleAdapter alterationsAdapter;
    Battle battle;
    BattleParticipant monster;
    public String[] actionNames;
    ArrayList alterations = new ArrayList<>();
    private boolean initialized = false;
    EditText saveAsName;
    private TextView title;
    private ListView listView;

    private SimpleAdapter.ViewBinder alterationViewBinder = new AlterationViewBinder(this);

    AdapterView.OnItemSelectedListener actionSpinnerListener = new ActionSpinnerListener(this);
    View.OnClickListener removeActionListener = new RemoveActionClickListener(this);

    private View.OnClickListener addActionListener = new AddActionClickListener(this);
    private View.OnClickListener saveActionsListener = new SaveActionsClickListener(this);
    private View.OnClickListener saveAsListener = new SaveAsAlterationClickListener(this);
    private View.OnClickListener helpListener = new AlterationHelpClickListener(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.battle_monster_alteration_fragment, container, false);
        // These fixed ids are the numbers the list fragment looks up for its progress, empty and
        // list containers, so the custom layout must carry them.
        v.findViewById(R.id.progressContainer).setId(16711682);
        v.findViewById(R.id.internalEmpty).setId(16711681);
        v.findViewById(R.id.listContainer).setId(16711683);
        v.findViewById(R.id.alterations_add).setOnClickListener(this.addActionListener);
        v.findViewById(R.id.alterations_save).setOnClickListener(this.saveActionsListener);
        this.title = (TextView) v.findViewById(R.id.alterations_title);
        v.findViewById(R.id.alterations_save_as).setOnClickListener(this.saveAsListener);
        this.saveAsName = (EditText) v.findViewById(R.id.alterations_save_as_name);
        v.findViewById(R.id.alterations_help).setOnClickListener(this.helpListener);
        return v;
    }

    // acutally, this is a helper method to let the parent activity display the alterations of a specific entity on a lsit
    @SuppressWarnings("unchecked")
    void bindAlterations(Battle battle, BattleParticipant monster, boolean force) {
        // load current monster alterations and set them as adapters for the list
        if (this.monster != monster || force) {
            // this is the new "current" combattant we could be updating.
            this.monster = monster;
            this.battle = battle;
            // no need to populate anything if we haven't been created yet. otherwise, we will fill our view up
            // (and here we go ahead and mess with our in-memory representation of the alterations)
            if (this.initialized && monster != null) {
                // first, we clear our adapter if we have it
                if (this.alterationsAdapter != null) this.alterationsAdapter = null;
                // and our array, we will be recreating our hashmap structure and loading the alteration
                // string into this map
                if (this.alterations != null)
                	this.alterations.clear();

                // iterate over the alteration string: ACTION BONUS;ACTION BONUS;...
                for (String packed : this.monster.effects.split(";")) {
                    // Skips the empty pieces that a trailing ';' or an empty effects string
                    // leaves.
                    if (packed.length() == 0) {
                        continue;
                    }
                    // separate it into it's relevant values
                    String[] parts = packed.split(" ");
                    HashMap<String, String> entry  = new HashMap<>();
                    entry.put("KEY_ACTION", parts[0]);
                    entry.put("KEY_BONUS", parts[1]);
                    // position of the entry in the list
                    entry.put("KEY_INDEX", String.valueOf(this.alterations.size()));
                    // add the new entry
                    this.alterations.add(entry);
                }
                // and update our listview adapter for immediat effect
                this.alterationsAdapter = new SimpleAdapter(this.getActivity(), 
                        this.alterations, 
                        R.layout.battle_monster_alterations_list_child, 
                        new String[] {"KEY_INDEX", "KEY_ACTION", "KEY_BONUS", ""},
                        new int[] {R.id.fake, R.id.alterationAction, R.id.alterationBonus, R.id.alterations_delete}
                        );
                this.alterationsAdapter.setViewBinder(this.alterationViewBinder);
                this.listView .setAdapter(this.alterationsAdapter);
                // update title as well
                this.title.setText(String.format(this.getString(R.string.alterations_title), this.monster.getTitle()));
            }
        }
    }
    
    @Override
    public final void onDestroyView() {
        // Cleared on destroy so the next creation binds the data again and does not reuse a stale
        // adapter.
        this.initialized = false;
        super.onDestroyView();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        this.listView = getListView();
        this.listView.setItemsCanFocus(true);

        // if we have our battle tho, we can set it. in other cases the battleMain will prepare, set and bind for us
        // also, keep in mind that this gets called on orientation changes, so watch this.
        if (!this.initialized) {
            this.initialized = true;           
            // Forced because the participant may already match, having been stored before the view
            // existed.
            this.bindAlterations(this.battle, this.monster, true);
        } else {
            this.listView.setAdapter(this.alterationsAdapter);
        }

        // store our action names into the public summary
        StatType[] actions = StatType.values();
        this.actionNames = new String[actions.length];
        for(int i = 0; i < this.actionNames.length; i++) {
            this.actionNames[i] = actions[i].toString();
        }

        // show the list
        super.setListShown(true);
    }

}
