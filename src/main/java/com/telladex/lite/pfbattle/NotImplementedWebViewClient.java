/*
 * Stops a web view from following any link. Every URL load is intercepted, a short toast is shown
 * over the fragment's activity, and returning true tells the WebView that the load was handled.
 */
package com.telladex.lite.pfbattle;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class NotImplementedWebViewClient extends WebViewClient {
    NotImplementedWebViewClient(MonsterDetailsFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override           
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    	
    	Toast.makeText(this.fragment.getActivity(), "Not yet implemented!", Toast.LENGTH_SHORT).show();
    	
        return true;           
    }   

    final MonsterDetailsFragment fragment;
}
