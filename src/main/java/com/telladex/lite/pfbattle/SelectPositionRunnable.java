package com.telladex.lite.pfbattle;

/**
 * selects, scrolls, focuses our battle miniatures gridview.
 */
final class SelectPositionRunnable implements Runnable
{
    final BattleMiniaturesFragment M;
    private final int position;

    /**
     * Posted to the grid's message queue so the selection runs after the grid has laid out its new
     * data.
     */
    SelectPositionRunnable(BattleMiniaturesFragment m, final int pos) {
        this.M = m ;
        this.position = pos;
    }

    @Override
    public final void run() {                
        // Setting the selection both scrolls to and selects the turn's miniature.
        this.M.grid.setSelection(this.position);
    }
}
