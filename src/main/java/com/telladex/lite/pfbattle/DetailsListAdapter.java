/*
 * Binds each position of the fragment's shared rows list to a child row: a title parsed as HTML, a
 * WebView with the row's detail HTML shown only while the row is expanded, and a roll button shown
 * only in section 10. Row data is read directly from fragment.rows by position, where index 0 is
 * the title, 1 the detail HTML and 2 the "true"/"false" expansion flag.
 */
package com.telladex.lite.pfbattle;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

final class DetailsListAdapter extends ArrayAdapter {		
	final MonsterDetailsListFragment fragment;

	/**
	 * The layout and text-view arguments are ignored; the child layout and text_top are always
	 * used.
	 */
	public DetailsListAdapter(MonsterDetailsListFragment fragment, Context context, int textViewResourceId, int textViewId, List objects) {	
		super(context, R.layout.battle_monster_details_simple_list_child, R.id.text_top, objects);
		
		this.fragment = fragment;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder holder;
		
		if (convertView == null) {
			// super.getView inflates the child layout and fills text_top with the item's toString,
			// which is overwritten below with the parsed title.
			v = super.getView(position, convertView, parent);
			
			holder = new ViewHolder(this);
			holder.titleView = (TextView)v.findViewById(R.id.text_top);		
			holder.rollButton = (Button)v.findViewById(R.id.skill_roll);
			holder.rollButton.setOnClickListener(fragment.skillRollListener);
			
			holder.webContainer = (LinearLayout)v.findViewById(R.id.layoutWeb);			
			holder.webView =  (WebView)v.findViewById(R.id.web_bottom);
			holder.webView.setClickable(false);
			holder.webView.setFocusable(false);
			holder.webView.setFocusableInTouchMode(false);			
			holder.webView.setWebViewClient(fragment.webViewClient);	
			
			v.setTag(holder);
		}
		else {
			v = super.getView(position, convertView, parent);			
			holder = (ViewHolder) v.getTag();
		}
				
		CharSequence content = Html.fromHtml(fragment.rows.get(position)[0]);
		holder.titleView.setText(content);
		
		if(fragment.rows.get(position)[2].contentEquals("true")){			
			holder.webView.loadData(fragment.rows.get(position)[1], "text/html", null);							
			holder.webView.setVisibility(View.VISIBLE);			
			holder.webContainer.setVisibility(View.VISIBLE);		
		}
		else{
			holder.webView.setVisibility(View.GONE);
			holder.webContainer.setVisibility(View.GONE);
		}
		
		if(fragment.currentSection==10){
			holder.rollButton.setVisibility(View.VISIBLE);
			// Rebound on every call because a recycled button may now belong to another row;
			// SkillRollClickListener reads this position.
			holder.rollButton.setTag(Integer.valueOf(position));
		}
		else{
			holder.rollButton.setVisibility(View.GONE);
		}		
		
		return v;
	}
}
