/*
 * Toggles the clicked row's detail pane while collapsing every other row, so at most one row is
 * expanded; it then refreshes the adapter and scrolls to the clicked row.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.AdapterView;

import java.util.Iterator;

final class ListItemClickListener implements AdapterView.OnItemClickListener {	
	
	final MonsterDetailsListFragment fragment;

	ListItemClickListener(MonsterDetailsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView adapter, View view, int position, long id) {
		// Read before the loop, because the loop also resets the clicked row's own flag.
		String isShowing = fragment.rows.get(position)[2];
		String[] s = fragment.rows.get(position);
		
		Iterator<String[]> itr = fragment.rows.iterator();
		
		while (itr.hasNext()) {
			String[] row = itr.next();
			row[2] = "false";					
		}
		
		if(isShowing.contentEquals("true")){
			s[2] = "false";
		}
		else{
			s[2] = "true";
		}
		
		fragment.rows.set(position, s);
		fragment.adapter.notifyDataSetChanged();
		fragment.listView.setSelection(position);
	}
}
