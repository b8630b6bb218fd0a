/*
 * Draws each battle combatant as a row with the name on the left and the initiative on the right,
 * reusing row views through an InitViewHolder kept as the view tag. The row at the fragment's
 * current position gets the evidence background. The first time a new position is drawn, that row
 * slides in from the top or the bottom, depending on which way the turn moved. A dead combatant
 * switches either background to its death variant.
 */
package com.telladex.lite.pfbattle;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class InitAdapter extends ArrayAdapter {

	final BattleInitFragment fragment;

	/**
	 * Position that last played a slide-in; starting at -1 means the first highlighted row at
	 * position 0 or above slides in from the top.
	 */
	private int lastAnimatedPosition = -1;

	public InitAdapter(BattleInitFragment fragment,
			Context context, int textViewResourceId, int defaultId,
			Battle battle) {
		// The adapter is backed by the battle's combatant list, so ArrayAdapter fills left_text
		// from each combatant's toString before the code below adjusts it.
		super(context, R.layout.list_item_child_2_horizontal,
				R.id.left_text, battle.getCombatants());
		this.fragment = fragment;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {

		int backResId;

		BattleParticipant item = this.fragment.battle
				.getCombatants().get(position);
		InitViewHolder holder;
		// A fresh row starts with highlighted false, so it is only recoloured when its combatant
		// is a drop target; a recycled row keeps its holder and its last state.
		if (convertView == null) {
			View view = super.getView(position,
					convertView, parent);
			holder = new InitViewHolder(this);
			holder.leftText = (TextView) view
					.findViewById(R.id.left_text);
			holder.rightText = (TextView) view
					.findViewById(R.id.right_text);
			holder.highlighted = false;
			view.setTag(holder);
			convertView = view;
		} else {
			convertView = super.getView(position, convertView, parent);
			holder = (InitViewHolder) convertView.getTag();
		}
		// Recolours only on API 11 and later, and only when the drop target flag differs from what
		// this recycled view last showed.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				&& (item.dropTarget != holder.highlighted)) {
			holder.highlighted = item.dropTarget;
			if (holder.highlighted) {
				convertView.setBackgroundColor(Color.RED);
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
		}
		// The initiative is shown as decimal text; 17 becomes "17".
		holder.position = position;
		holder.rightText
				.setText(new StringBuilder().append(
						item.getInitiative()).toString());
		// Only a cached PC entry gets its HTML title here; in the other cases just the colour
		// changes, and the text stays as ArrayAdapter set it from the item's toString.
		if ((item.cacheEnabled) && (!item.isNpc)) {
			holder.leftText.setTextColor(this.fragment.getResources()
					.getColor(R.color.myinit_pg));
			holder.leftText.setText(Html.fromHtml(item
					.getTitle()));
		} else if ((item.cacheEnabled) && (item.isNpc)) {
			holder.leftText.setTextColor(this.fragment.getResources()
					.getColor(R.color.myinit_npc));
		} else {
			holder.leftText.setTextColor(Color.BLACK);
		}
		// A row animates only when the current position has changed since the last animation:
		// moving from 2 to 3 slides in from the top, and moving from 3 to 1 slides in from the
		// bottom. Redrawing the same row just keeps the evidence background.
		if (position == this.fragment.currentPosition) {
			if (this.lastAnimatedPosition != this.fragment.currentPosition) {
				Animation anim;
				if (this.lastAnimatedPosition < this.fragment.currentPosition)
					anim = AnimationUtils.loadAnimation(
							getContext(), R.anim.slide_in_child_top);
				else {
					anim = AnimationUtils.loadAnimation(
							getContext(), R.anim.slide_in_child_bottom);
				}
				this.lastAnimatedPosition = this.fragment.currentPosition;
				convertView.startAnimation(anim);
				backResId = R.drawable.my_text_background_evidence;
			} else {
				backResId = R.drawable.my_text_background_evidence;
			}
		} else {
			backResId = R.drawable.my_text_background;
		}
		// Death keeps the current/other distinction: the plain background becomes the death
		// variant and the evidence background becomes the evidence death variant; both labels then
		// get the same resource.
		if (item.isDead()) {
			if (backResId == R.drawable.my_text_background)
				backResId = R.drawable.my_text_background_death;
			if (backResId == R.drawable.my_text_background_evidence)
				backResId = R.drawable.my_text_background_evidence_death;
		}
		holder.rightText.setBackgroundResource(backResId);
		holder.leftText.setBackgroundResource(backResId);

		return convertView;
	}
}
