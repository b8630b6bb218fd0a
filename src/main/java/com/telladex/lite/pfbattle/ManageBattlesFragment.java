/*
 * Lists the battles saved as keys in the activity's battle list preferences, sorted by name. Each
 * row is a HashMap with NAME, NAME_SHOWN and DELETING strings, held in the battles list. That list
 * is shared with the adapter and the listener fields, each of which gets this fragment. The
 * activity, preferences, list and adapter are set only in onActivityCreated, so the listeners rely
 * on that call having happened.
 */
package com.telladex.lite.pfbattle;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class ManageBattlesFragment extends android.support.v4.app.ListFragment {

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	/**
	 * Row maps read and changed in place by the adapter and the listeners.
	 */
	ArrayList battles;
	ManageBattlesAdapter listAdapter;
	private ArrayList pendingList = new ArrayList();
	private ListView listView;
	private View.OnClickListener importClick = new ImportBattleListener(this);
	private View.OnClickListener deleteAllClick = new DeleteAllBattlesListener(this);
	private View.OnClickListener newClick = new NewBattleListener(this);
	private View.OnClickListener exportAllClick = new ExportAllBattlesListener(this);
	View.OnClickListener exportClick = new ExportBattleListener(this);
	View.OnClickListener deleteClick = new DeleteToggleListener(this);
	/**
	 * Name last read from a row by the export listener; the follow-up export dialogs use it.
	 */
	String editedName = "";
	TextView.OnEditorActionListener editorActionListener = new RenameOnEnterListener(this);

	BattleMainActivity activity; 
	
	public static ManageBattlesFragment newInstance() {
		ManageBattlesFragment f = new ManageBattlesFragment();
		return f;
	}
	
	/**
	 * Does nothing before onActivityCreated() has created the adapter. battles is rebuilt in place because the
	 * adapter holds this same list.
	 */
	public void refreshBattleList() {
		// Custom Adapter
		if (listAdapter != null) {
			battles.clear();
			// The TreeMap sorts names by natural string order, so "Zeta" comes before "alpha"
			// because uppercase letters sort first.
			Map map = new TreeMap(prefs.getAll());
			Set set = map.keySet();
			for (Object obj : set) {
		        HashMap tabAttr = new HashMap();
		        tabAttr.put("NAME", (String) obj);
		        tabAttr.put("NAME_SHOWN", (String) obj);
				tabAttr.put("DELETING", String.valueOf(false));
				battles.add(tabAttr);
			}
			// Now update listview
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.manage_battles_fragment, container, false);
		return v;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment's view must exist here, so this runs after onCreateView() has inflated it.
		View view = getView();
		
		activity = (BattleMainActivity) getActivity();
		prefs = activity.getBattleListPrefs();
		prefsEditor = activity.getBattleListEditor();

		listView = (ListView) view.findViewById(android.R.id.list);
		// Lets the EditText inside each row take focus so names can be edited in place.
		listView.setItemsCanFocus(true);

		// Custom Adapter
		battles = new ArrayList();
		Map map = new TreeMap(prefs.getAll());
		Set set = map.keySet();
		for (Object obj : set) {
	        HashMap tabAttr = new HashMap();
	        tabAttr.put("NAME", (String) obj);
	        tabAttr.put("NAME_SHOWN", (String) obj);
			tabAttr.put("DELETING", String.valueOf(false));
			battles.add(tabAttr);
		}
		String[] fixedFrom = { "NAME" }; 
		int[] fixedTo = { R.id.manage_battles_name };
		// The adapter wraps this same list object, so refreshBattleList's clear and add show up
		// after notifyDataSetChanged.
		listAdapter = new ManageBattlesAdapter(this, getActivity(), battles, R.layout.manage_battles_list_child, fixedFrom, fixedTo);
		listView.setAdapter(listAdapter);
		
		// Import
		Button temp = (Button) view.findViewById(R.id.manage_battles_import);
        temp.setOnClickListener(importClick);
        
		// Export All
		temp = (Button) view.findViewById(R.id.manage_battles_export_all);
        // exportAllClick exports every listed battle.
        temp.setOnClickListener(exportAllClick);        

		// Delete All
		temp = (Button) view.findViewById(R.id.manage_battles_delete_all);
        temp.setOnClickListener(deleteAllClick);        

		// New
		temp = (Button) view.findViewById(R.id.manage_battles_new);
        temp.setOnClickListener(newClick);

		// The action bar exists only from Honeycomb on; the TargetApi annotation does not guard
		// this call.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		}

        // Update tracking
        BattleTools.trackScreen("/ManageBattles");
	}

}
