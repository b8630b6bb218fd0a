/*
 * Mirrors the seek bar into the hit-points dialog: a user drag sets the dialog's hpValue and
 * writes the same number into its text field.
 */
package com.telladex.lite.pfbattle;

import android.widget.SeekBar;

final class HitPointsSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {

	final HitPointsDialog owner;

	HitPointsSeekListener(HitPointsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags are copied. Progress set by afterTextChanged is skipped, which stops the
		// field and the bar from updating each other in a loop.
		if (fromUser) {
			owner.hpValue = seekBar.getProgress();
			owner.hpEdit.setText("" + owner.hpValue);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		//Nothing
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		//Nothing
	}
}
