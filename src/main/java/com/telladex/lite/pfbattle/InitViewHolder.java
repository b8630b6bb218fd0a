/*
 * Caches a row's text views, its position and the last drop-target highlight for InitAdapter.
 */
package com.telladex.lite.pfbattle;

import android.widget.TextView;

final class InitViewHolder {

	final InitAdapter owner;

	boolean highlighted;
	int position;
	TextView leftText;
	TextView rightText;

	InitViewHolder(InitAdapter adapter) {
		this.owner = adapter;
	}
}
