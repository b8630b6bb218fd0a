/*
 * Handles drag events on a view beside the initiative list. While a drag hovers over it, a timer
 * keeps scrolling the list. A drop on the non-reverse listener moves the dragged entry through the
 * battle's reorder, reading the start index from the drag's clip text.
 */
package com.telladex.lite.pfbattle;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;

import java.util.Timer;

public final class DragListener implements View.OnDragListener {

	 private boolean reverse = false;

	 final BattleInitFragment fragment;

	 /**
	  * Pixels per scroll tick handed down to smoothScrollBy; the reverse constructor flips the
	  * sign to 10.
	  */
	 private int scrollSpeed = -10;
	 private Timer scrollTimer;

	 public DragListener(BattleInitFragment battleInitFragment,
			 boolean reverse) {
		 this.fragment = battleInitFragment;
		 this.reverse = reverse;
		 if (this.reverse)
			 this.scrollSpeed = -this.scrollSpeed;
		 }

	 @Override
	 public final boolean onDrag(View v, DragEvent event) {
		 boolean result = false;
		 switch (event.getAction()) {
		 case DragEvent.ACTION_DRAG_STARTED:
		 result = true;
		 break;
		 case DragEvent.ACTION_DROP:
		 if (!this.reverse) {
			 ClipData data = event.getClipData();
			 ClipData.Item item = data.getItemAt(0);
			 // The clip's first item holds the source index as decimal text; a non-numeric text
			 // would throw NumberFormatException here.
			 int start = new Integer(item.getText().toString())
			 .intValue();
			 this.fragment.battle.reorder(start, -1);
			 }
		 result = true;
		 break;
		 case DragEvent.ACTION_DRAG_ENTERED:
		 // Fires at once and then every 30 ms; an end, an exit or any unlisted action falls into
		 // the next group, which cancels and drops the timer and returns false.
		 this.scrollTimer = new Timer();
		 this.scrollTimer.schedule(new ScrollTimerTask(this,
		 this.scrollSpeed), 0L, 30L);
		 result = true;
		 break;case DragEvent.ACTION_DRAG_ENDED:case DragEvent.ACTION_DRAG_EXITED:default:
		 if (this.scrollTimer != null) {
			 this.scrollTimer.cancel();
			 this.scrollTimer.purge();
			 this.scrollTimer = null;
		 }
		 break;
		 case DragEvent.ACTION_DRAG_LOCATION:
		 result = true;
		}
		 return result;
		}
}
