/*
 * Builds a popup menu of quick actions laid out horizontally or vertically, with an arrow pointing
 * at an anchor view. Actions are appended in order, each inflated into an item view with its icon,
 * its title and a click listener carrying its position. Horizontal menus put a separator between
 * items. show measures the content and aligns the popup to the anchor's left or right edge or
 * centres it over the anchor. It places the popup above or below the anchor, on whichever side has
 * more room, shrinking the scroller when it does not fit. It then shows the matching arrow and
 * picks an open animation.
 */
package com.telladex.lite.pfbattle.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telladex.lite.pfbattle.R;

import java.util.ArrayList;
import java.util.List;

public final class QuickActionMenu extends PopupBase implements
		PopupWindow.OnDismissListener {
	private LayoutInflater inflater;
	private ViewGroup rootView;
	private ViewGroup trackContainer;

	private ImageView arrowUp;
	private ImageView arrowDown;
	private ScrollView scroller;
	/**
	 * Actions in insertion order; the positions used by getAction and ItemClickListener index into
	 * this list.
	 */
	private List actions;

	boolean dismissed;
	private int orientation;

	/**
	 * Width measured on the first show and reused afterwards, so items added after that do not
	 * change the horizontal placement.
	 */
	private int cachedWidth;

	private int animationMode;

	/**
	 * Counts actions only, whereas insertIndex also counts separators: three horizontal items give
	 * itemCount 3 and insertIndex 5.
	 */
	private int itemCount;

	private int insertIndex;

	QuickActionItemListener listener;
	private ActionDismissListener dismissListener;

	public QuickActionMenu(Context context) {
		// Any orientation but 0 uses the vertical layouts; the default is 1.
		this(context, 1);
	}

	public QuickActionMenu(Context context, int orientation) {
		super(context);
		this.actions = new ArrayList();

		this.cachedWidth = 0;

		this.orientation = orientation;
		this.inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		if (this.orientation == 0) {
			inflateLayout(R.layout.popup_horizontal);
		} else {
			inflateLayout(R.layout.popup_vertical);
		}

		// 5: choose the animation from the anchor's horizontal position
		this.animationMode = 5;
		this.itemCount = 0;
	}

	private void inflateLayout(int layout) {
		// The root is inflated without a parent, so it is given wrap-content layout params below.
		this.rootView = ((ViewGroup) this.inflater.inflate(layout, null));
		this.trackContainer = ((ViewGroup) this.rootView
				.findViewById(R.id.tracks));
		this.arrowDown = ((ImageView) this.rootView
				.findViewById(R.id.arrow_down));
		this.arrowUp = ((ImageView) this.rootView.findViewById(R.id.arrow_up));
		this.scroller = ((ScrollView) this.rootView.findViewById(R.id.scroller));

		this.rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The root becomes the window content here, which lets prepare in show pass its content
		// check.
		setContentView(this.rootView);
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the added actions.
	 */
	public final QuickAction getAction(int pos) {
		return (QuickAction) this.actions.get(pos);
	}

	public final void addAction(QuickAction action) {
		addActionItem(action, false);
	}

	public final void addActionItem(QuickAction action, boolean big) {
		this.actions.add(action);
		Drawable icon;
		CharSequence title = action.title;
		icon = action.icon;

		View container = null;
		// The big flag only selects the big layouts; clickability is the same for both.
		if (!big)
			if (this.orientation == 0) {
				container = this.inflater.inflate(
						R.layout.action_item_horizontal, null);
			} else {
				container = this.inflater.inflate(
						R.layout.action_item_vertical, null);
			}
		else if (this.orientation == 0) {
			container = this.inflater.inflate(
					R.layout.action_item_horizontal_big, null);
		} else {
			container = this.inflater.inflate(
					R.layout.action_item_vertical_big, null);
		}

		// A null icon hides the image and a null title hides the text, so an item can show either
		// one alone.
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);

		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}

		if (title != null)
			text.setText(title);
		else {
			text.setVisibility(View.GONE);
		}

		// The position is captured before itemCount grows, so the first action gets 0, the same as
		// its index in actions.
		container.setOnClickListener(new ItemClickListener(this, this.itemCount,
				action.actionId));

		container.setFocusable(true);
		container.setClickable(true);

		// A separator goes only between horizontal items, never before the first one.
		if ((this.orientation == 0) && (this.itemCount != 0)) {
			View separator = this.inflater.inflate(R.layout.horiz_separator,
					null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			separator.setLayoutParams(params);
			separator.setPadding(5, 0, 5, 0);

			this.trackContainer.addView(separator, this.insertIndex);
			this.insertIndex += 1;
		}

		this.trackContainer.addView(container, this.insertIndex);
		this.itemCount += 1;
		this.insertIndex += 1;
	}

	public final void setOnActionSelectedListener(QuickActionItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Child 0 of the track container is always the first item, because separators only come before
	 * later items.
	 */
	public final void setFirstItemTitle(CharSequence title) {
		((TextView) this.trackContainer.getChildAt(0)
				.findViewById(R.id.tv_title)).setText(title);
	}

	public final void show(View anchor) {
		prepare();

		// Reset so that a later dismissal from outside the popup is not taken as item-driven.
		this.dismissed = false;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		this.rootView.measure(-2, -2);
		int rootHeight = this.rootView.getMeasuredHeight();

		if (this.cachedWidth == 0) {
			this.cachedWidth = this.rootView.getMeasuredWidth();
		}

		// Horizontal placement, on a 1080-wide screen with a 400-wide menu: an anchor at left 800
		// and 100 wide would overflow, so xPos is 800 - (400 - 100) = 500 and the right edges line
		// up at 900, clamped at 0. An anchor wider than the menu centres the menu on it; otherwise
		// the menu starts at the anchor's left edge.
		int screenWidth = this.windowManager.getDefaultDisplay().getWidth();
		int screenHeight = this.windowManager.getDefaultDisplay().getHeight();

		int xPos;
		if (anchorRect.left + this.cachedWidth > screenWidth) {
			xPos = anchorRect.left - (this.cachedWidth - anchor.getWidth());
			xPos = xPos < 0 ? 0 : xPos;
		} else {
			if (anchor.getWidth() > this.cachedWidth)
				xPos = anchorRect.centerX() - this.cachedWidth / 2;
			else {
				xPos = anchorRect.left;
			}

		}

		// Anchor centre relative to the popup's left edge: a centre of 850 with xPos 500 gives
		// 350.
		int arrowOffset = anchorRect.centerX() - xPos;

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// The popup goes above only when there is strictly more room above; a tie puts it below.
		boolean onTop = dyTop > dyBottom;

		int yPos;
		if (onTop) {
			// Too tall for the room above: the popup starts 15 pixels from the top and the
			// scroller height is set to the room above minus the anchor's height.
			if (rootHeight > dyTop) {
				yPos = 15;
				ViewGroup.LayoutParams l = this.scroller.getLayoutParams();
				l.height = (dyTop - anchor.getHeight());
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;

			// Below the anchor, the scroller height is set to the room below when the content is
			// taller than that room.
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = this.scroller.getLayoutParams();
				l.height = dyBottom;
			}

		}

		// A popup above the anchor points down at it with the down arrow, and one below uses the
		// up arrow.
		int arrowId = onTop ? R.id.arrow_down : R.id.arrow_up;

		ImageView showArrow = arrowId == R.id.arrow_up ? this.arrowUp
				: this.arrowDown;
		ImageView hideArrow = arrowId == R.id.arrow_up ? this.arrowDown
				: this.arrowUp;

		// The up arrow's width stands for both arrows; it was measured with the root view above.
		int arrowWidth = this.arrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
				.getLayoutParams();
		// Centres the shown arrow on the anchor: an offset of 350 with a 40-wide arrow gives a
		// left margin of 330.
		param.leftMargin = (arrowOffset - arrowWidth / 2);

		// INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);

		int xCenterPosOfArrow = anchorRect.centerX()
				- this.arrowUp.getMeasuredWidth() / 2;

		// Modes 1 to 4 fix a left, right, centre or reflect animation; mode 5 picks one from where
		// the arrow sits.
		switch (this.animationMode) {
		case 1:
			this.window
					.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
							: R.style.Animations_PopDownMenu_Left);
			break;
		case 2:
			this.window
					.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
							: R.style.Animations_PopDownMenu_Right);
			break;
		case 3:
			this.window
					.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
							: R.style.Animations_PopDownMenu_Center);
			break;
		case 4:
			this.window
					.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect
							: R.style.Animations_PopDownMenu_Reflect);
			break;
		case 5:
			// On a 1080-wide screen, an arrow x up to 270 gets Left, 271 to 809 gets Center, and
			// 810 or more gets Right.
			if (xCenterPosOfArrow <= screenWidth / 4) {
				this.window
						.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
								: R.style.Animations_PopDownMenu_Left);
			} else if ((xCenterPosOfArrow > screenWidth / 4)
					&& (xCenterPosOfArrow < screenWidth / 4 * 3)) {
				this.window
						.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
								: R.style.Animations_PopDownMenu_Center);
			} else {
				this.window
						.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
								: R.style.Animations_PopDownMenu_Right);
			}

			break;
		}

		// No gravity with coordinates from getLocationOnScreen places the popup at absolute x and
		// y.
		this.window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	@Override
	public final void onDismiss() {
		if ((!this.dismissed) && (this.dismissListener != null)) {
			ActionDismissListener dismissListener = this.dismissListener;
		}
	}

}
