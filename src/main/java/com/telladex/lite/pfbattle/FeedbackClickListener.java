/*
 * Click handler that reads the app name and the activity from the about dialog's fragment at click
 * time, then starts the mail intent.
 */
package com.telladex.lite.pfbattle;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens an e-mail to write feedback, its subject the app name.
 */
final class FeedbackClickListener implements View.OnClickListener {
	final AboutDialogFragment fragment;

	FeedbackClickListener(AboutDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// A bare mailto: URI leaves the recipient blank.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, this.fragment.getString(R.string.app_name));
		this.fragment.getActivity().startActivity(intent);
	}
}
