package com.telladex.lite.pfbattle;

import android.text.Html;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

/**
 * Renders each treasure string as HTML in its TextView.
 */
final class HtmlViewBinder implements SimpleAdapter.ViewBinder {

	final BattleInfoDialog fragment;

	HtmlViewBinder(BattleInfoDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	@SuppressWarnings("deprecation")
	public final boolean setViewValue(View view, Object data,
			String textRepresentation) {

		TextView v = (TextView) view;
		String html = (String) data;
		v.setText(Html.fromHtml(html));
		// Returns true, so the adapter does not bind the plain text over the HTML.
		return true;
	}
}
