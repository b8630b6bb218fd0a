/*
 * Touch interceptor for a popup: a touch outside the popup window dismisses it and is consumed,
 * and any other touch passes through unhandled.
 */
package com.telladex.lite.pfbattle.popup;

import android.view.MotionEvent;
import android.view.View;

final class DismissTouchListener  implements View.OnTouchListener {

	final PopupBase popup;

	DismissTouchListener(PopupBase popupBase) {
		this.popup = popupBase;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			this.popup.window.dismiss();
			return true;
		}

		return false;
	}
}
