/*
 * Shows an untitled about dialog whose WebView is filled with HTML from a string resource every
 * time the fragment starts. Four buttons are wired in onCreateView to listener objects that each
 * keep a reference to this fragment. The OGL listener swaps the WebView content through the
 * package-private webView field, so it relies on onCreateView having run first.
 */
package com.telladex.lite.pfbattle;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

public final class AboutDialogFragment extends android.support.v4.app.DialogFragment {	
	/**
	 * Listeners are built once per fragment instance, at field initialisation, and reused on every
	 * view creation.
	 */
	private View.OnClickListener oglListener = new OglClickListener(this);
	private View.OnClickListener moreListener = new MoreInfoClickListener(this);
	
	private View.OnClickListener rateListener = new ContextClickListener(this);
	private View.OnClickListener feedbackListener = new FeedbackClickListener(this);
	
	/**
	 * Assigned in onCreateView and read by OglClickListener, which loads other HTML into it.
	 */
	WebView webView;
	
	static AboutDialogFragment newInstance() {
        return new AboutDialogFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View root = inflater.inflate(R.layout.dialog_about, container, false);
    	
        webView = (WebView)root.findViewById(R.id.dialog_about_web);        
        
        Button oglButton = (Button)root.findViewById(R.id.battle_about_OGL);
        oglButton.setOnClickListener(this.oglListener);
        
        Button moreButton = (Button)root.findViewById(R.id.battle_about_more);
        moreButton.setOnClickListener(this.moreListener);
        
        Button rateButton = (Button)root.findViewById(R.id.battle_about_rate);
        rateButton.setOnClickListener(this.rateListener);
        
        Button feedbackButton = (Button)root.findViewById(R.id.battle_about_feedback);
        feedbackButton.setOnClickListener(this.feedbackListener);
        
        BattleTools.trackScreen("/Dialog/About");
                
        return root;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Supplies the themed, title-less window; DialogFragment places the view from onCreateView
        // inside it.
        Dialog dialog  = new Dialog(getActivity(), R.style.DialogLightThemeSelector);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        return dialog;
    }
    
    @Override
	public final void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
	}
    
    @Override
    public final void onStart() {    
        super.onStart();
                
        /* Load About Dialog Content */
        webView.setVisibility(WebView.INVISIBLE);
        // Reloaded on every onStart, so licence text shown by the OGL button is replaced by the
        // about text after the dialog restarts.
        webView.loadData(getText(R.string.about).toString(), "text/html", null);
        webView.setVisibility(WebView.VISIBLE);                
    }    
}
