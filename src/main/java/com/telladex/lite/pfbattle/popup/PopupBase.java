/*
 * Wraps a PopupWindow built from a context. Subclasses supply the view through setContentView and
 * call prepare before showing it. prepare applies the background, the wrap-content size, and the
 * focus and outside-touch settings. Outside touches go to DismissTouchListener, which dismisses
 * the window.
 */
package com.telladex.lite.pfbattle.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupBase {

	protected View contentView;
	protected Context context;
	protected PopupWindow window;
	protected WindowManager windowManager;
	protected Drawable background = null;

	public PopupBase(final Context context) {
		this.context = context;

		window = new PopupWindow(context);
		// Installed at construction, so the interceptor is in place before any content or show.
		window.setTouchInterceptor(new DismissTouchListener(this));

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}


	protected void onDismiss() {
	}

	/**
	 * Must follow setContentView, or it throws IllegalStateException.
	 */
	protected final void prepare() {
		if (this.contentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}
		// With no background set, an empty BitmapDrawable is installed instead.
		if (this.background == null)
			window.setBackgroundDrawable(new BitmapDrawable());
		else {
			window.setBackgroundDrawable(this.background);
		}

		window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(this.contentView);
	}

	public final void setContentView(View view) {
		contentView = view;
		window.setContentView(contentView);
	}

	public final void dismiss() {
		window.dismiss();
	}

}
