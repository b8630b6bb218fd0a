/*
 * Run later from the grid's message queue, it sets the miniatures grid selection to the stored
 * position, so callers can queue the scroll instead of selecting immediately.
 */
package com.telladex.lite.pfbattle;

/**
 * selects, scrolls, focuses our battle miniatures gridview.
 */
final class SelectPositionRunnable implements Runnable
{
    final BattleMiniaturesFragment fragment;
    private final int position;

    SelectPositionRunnable(BattleMiniaturesFragment fragment, final int pos) {
        this.fragment = fragment;
        this.position = pos;
    }

    @Override
    public final void run() {                
        this.fragment.grid.setSelection(this.position);
    }
}
