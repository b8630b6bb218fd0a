/*
 * Caches the four child views of one detail row; it is stored as the row view's tag so recycled
 * views skip findViewById.
 */
package com.telladex.lite.pfbattle;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ViewHolder {	
	final DetailsListAdapter owner;
	
	TextView titleView;
	Button rollButton;
	LinearLayout webContainer;
	WebView webView;
	
	ViewHolder(DetailsListAdapter owner) {		
		this.owner = owner;
	}
}
