/*
 * Lists every Condition value as a row with a checkbox, an end round and a detail button, for one
 * participant in a battle. The rows are HashMaps kept in rows and shown through a SimpleAdapter.
 * Its ConditionsViewBinder wires each row's widgets to the listeners created in the constructor.
 * Those listeners edit the row maps, and the OK listener turns the checked rows into the
 * participant's conditions. bindConditions can run before the view exists, so loaded gates the
 * actual row building, which onActivityCreated triggers once the list view and conditionNames are
 * ready.
 */
package com.telladex.lite.pfbattle;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ConditionsFragment extends ListFragment {
    private TextView titleView;
    /**
     * Condition names in enum order, refilled in onActivityCreated; bindConditions builds one row
     * per entry.
     */
    public String[] conditionNames;
    SimpleAdapter adapter;
    Battle battle;
    BattleParticipant participant;
    /**
     * Maps with KEY_NAME, KEY_VALUE ("true"/"false"), KEY_ROUND and KEY_INDEX. A row's position
     * equals its KEY_INDEX, which the listeners rely on to find it.
     */
    ArrayList rows;
    View.OnClickListener detailListener;
    CompoundButton.OnCheckedChangeListener checkListener;
    private SimpleAdapter.ViewBinder binder;
    private android.view.View.OnClickListener okListener;
    private android.view.View.OnClickListener cancelListener;
    private android.view.View.OnClickListener helpListener;
    private ListView listView;
    /**
     * Set true in onActivityCreated and cleared in onDestroyView; while it is false,
     * bindConditions only records the battle and participant.
     */
    private boolean loaded;

    public ConditionsFragment() {
        this.binder = new ConditionsViewBinder(this);
        this.checkListener = new ConditionCheckListener(this);
        this.okListener = new ConditionsOkClickListener(this);
        this.cancelListener = new ConditionsCancelClickListener(this);
        this.detailListener = new ConditionDetailClickListener(this);
        this.helpListener = new ConditionsHelpClickListener(this);
        this.rows = new ArrayList();
        this.loaded = false;
        this.setRetainInstance(false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.battle_monster_conditions_fragment, container, false);
        // Give the layout's containers the ids the list fragment looks up internally
        result.findViewById(R.id.progressContainer).setId(16711682);
        result.findViewById(R.id.internalEmpty).setId(16711681);
        result.findViewById(R.id.listContainer).setId(16711683);
        result.findViewById(R.id.conditions_ok).setOnClickListener(this.okListener);
        result.findViewById(R.id.conditions_cancel).setOnClickListener(this.cancelListener);
        result.findViewById(R.id.conditions_help).setOnClickListener(this.helpListener);
        this.titleView = (TextView) result.findViewById(R.id.conditions_title);
        return result;
    }

    /**
     * Rebuilds the rows only when the participant changes or force is set. Before the view exists
     * (loaded false), it only stores b and c, and onActivityCreated(Bundle) builds the rows later.
     */
    void bindConditions(Battle b, BattleParticipant c, boolean force) {
        // A repeat call with the same participant is skipped unless force is set, so edits held in
        // rows are kept.
        if (this.participant != c || force) {
            this.participant = c;
            this.battle = b;
            if (this.loaded && c != null) {
                if (this.adapter != null) {
                    this.adapter = null;
                }
                if (this.rows != null) {
                    this.rows.clear();
                }
                String[] names = this.conditionNames;
                int count = names.length;
                for (int index = 0; index < count; index++) {
                    String condition = names[index];
                    HashMap map = new HashMap();
                    map.put("KEY_NAME", condition);
                    String checked = "false";
                    // Unchecked conditions start at round "99"; checked ones show the stored end
                    // round, so a stored 7 becomes "7".
                    String round = "99";
                    if (c.conditions != null && c.conditions.containsKey(condition)) {
                        checked = "true";
                        round = String.valueOf(c.conditions.get(condition));
                    }
                    map.put("KEY_VALUE", checked);
                    map.put("KEY_ROUND", round);
                    // KEY_INDEX is the position the row takes in rows, since rows was cleared
                    // above.
                    map.put("KEY_INDEX", String.valueOf(this.rows.size()));
                    this.rows.add(map);
                }
                // KEY_NAME is bound twice, to the checkbox label and to the detail button's tag,
                // and KEY_VALUE goes to the same checkbox to set its checked state.
                this.adapter = new SimpleAdapter(this.getActivity(), this.rows, R.layout.battle_monster_conditions_list_child, new String[]{"KEY_INDEX", "KEY_NAME", "KEY_VALUE", "KEY_ROUND", "KEY_NAME"}, new int[]{R.id.fake, R.id.conditions_name, R.id.conditions_name, R.id.conditions_round, R.id.conditions_show});
                this.adapter.setViewBinder(this.binder);
                this.listView.setAdapter(this.adapter);
                this.titleView.setText(String.format(getString(R.string.conditions_title), new Object[]{this.participant.getTitle()}));
            }
        }
    }

    @Override
    public final void onDestroyView() {
        // Clearing loaded on view teardown makes onActivityCreated(Bundle) rebuild the rows the next time a view
        // is created.
        this.loaded = false;
        super.onDestroyView();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.listView = getListView();
        Condition[] conditions = Condition.values();
        this.conditionNames = new String[conditions.length];
        // conditionNames must be filled before the bindConditions call below, which reads it.
        for (int i = 0; i < this.conditionNames.length; i++) {
            this.conditionNames[i] = conditions[i].toString();
        }
        this.listView.setItemsCanFocus(true);
        if (this.loaded) {
            this.listView.setAdapter(this.adapter);
        } else {
            // loaded is set first because bindConditions only builds rows when it is true; force
            // makes it rebuild even though the participant is unchanged.
            this.loaded = true;
            bindConditions(this.battle, this.participant, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        super.setListShown(true);
    }
}
