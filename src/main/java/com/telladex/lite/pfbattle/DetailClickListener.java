package com.telladex.lite.pfbattle;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

/**
 * Starts a web search for the monster name held in the search-web button's tag.
 */
final class DetailClickListener implements View.OnClickListener {
	final MonsterDetailsFragment fragment;

	DetailClickListener(MonsterDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		// The clicked view's tag must be a String. Any other tag type throws ClassCastException
		// here.
		intent.putExtra(SearchManager.QUERY, (String) v.getTag());
		this.fragment.getActivity().startActivity(intent);
	}
}
