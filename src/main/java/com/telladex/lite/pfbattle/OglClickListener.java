/*
 * On click, replaces the about dialog's WebView content with the OGL string resource; the
 * fragment's view must already exist.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class OglClickListener implements View.OnClickListener {
	final AboutDialogFragment fragment;
	
	OglClickListener(AboutDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
			this.fragment.webView.loadData(this.fragment.getText(R.string.OGL).toString(), "text/html", null);
	}
}
