/*
 * Drag listener for the initiative list that marks the combatant under the pointer as the drop
 * target and reorders the battle on drop. dragPosition holds the highlighted row, or
 * INVALID_POSITION when there is none. Each change clears the old participant's dropTarget before
 * setting the new one. The source row is read from the text of the first clip item.
 */
package com.telladex.lite.pfbattle;

import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;

final class BattleDragListener implements View.OnDragListener {
  BattleDragListener(BattleInitFragment fragment) {
    this.fragment = fragment;
    this.dragPosition = ListView.INVALID_POSITION;
  }

  private int dragPosition;
  final BattleInitFragment fragment;

  @Override public boolean onDrag(View view, DragEvent event) {
    switch (event.getAction()) {
      // Returning true for this action is what keeps this view receiving the drag's later events.
      case DragEvent.ACTION_DRAG_STARTED:
        //reset position
        dragPosition = ListView.INVALID_POSITION;
        return true;
      case DragEvent.ACTION_DRAG_ENTERED:
      case DragEvent.ACTION_DRAG_LOCATION:
        // Example: moving from row 2 onto row 4 clears row 2's flag, flags row 4 and refreshes the
        // adapter; staying on row 4, or pointing outside any row, changes nothing.
        int position = fragment.list.pointToPosition(Math.round(event.getX()),
            Math.round(event.getY()));
        if (position != ListView.INVALID_POSITION && position != dragPosition) {
          if (dragPosition != ListView.INVALID_POSITION) {
            BattleParticipant oldParticipant =
                fragment.battle.getCombatants().get(dragPosition);
            oldParticipant.dropTarget = false;
          }
          dragPosition = position;
          BattleParticipant newParticipant = fragment.battle.getCombatants().get(dragPosition);
          newParticipant.dropTarget = true;
          fragment.adapter.notifyDataSetChanged();
        }

        return true;

      case DragEvent.ACTION_DROP:
        if (dragPosition != ListView.INVALID_POSITION) {
          BattleParticipant oldParticipant = fragment.battle.getCombatants().get(dragPosition);
          oldParticipant.dropTarget = false;
        }
        // Clip text "1" with the pointer over row 4 calls reorder(1, 4).
        int sourcePosition =
            Integer.valueOf(event.getClipData().getItemAt(0).getText().toString());
        fragment.battle.reorder(sourcePosition, dragPosition);
        dragPosition = ListView.INVALID_POSITION;
        return true;

      case DragEvent.ACTION_DRAG_EXITED:
        if (dragPosition != ListView.INVALID_POSITION) {
          BattleParticipant oldParticipant = fragment.battle.getCombatants().get(dragPosition);
          oldParticipant.dropTarget = false;
        }
        dragPosition = ListView.INVALID_POSITION;
        fragment.adapter.notifyDataSetChanged();
        return true;
    }
    return false;
  }
}
