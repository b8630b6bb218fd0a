/*
 * Intercepts every link tapped in a detail row's WebView, shows a short toast and returns true, so
 * the WebView keeps the row's loaded HTML instead of navigating.
 */
package com.telladex.lite.pfbattle;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class NotImplementedListWebViewClient extends WebViewClient {	
	final MonsterDetailsListFragment fragment;

	NotImplementedListWebViewClient(MonsterDetailsListFragment fragment) {
		
		this.fragment = fragment;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		Toast.makeText(this.fragment.getActivity(), "Not yet implemented!", Toast.LENGTH_SHORT).show();
		return true; // the WebView does not load the url
	}
}
