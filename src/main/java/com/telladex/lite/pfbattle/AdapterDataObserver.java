package com.telladex.lite.pfbattle;

import android.database.DataSetObserver;

/*
 * Observa la batalla y refresca el grid de miniaturas desde donde ocurren los combates.
 * Idealmente lo que hace es permitir que cualquier cambio en la batalla se vea de forma
 * directa...
 */
final class AdapterDataObserver extends DataSetObserver
{
    final BattleMiniaturesFragment fragment;

    AdapterDataObserver(BattleMiniaturesFragment fragment) {
        this.fragment = fragment;
    }
    
    /**
     * Fired when the battle reports a change; reads the turn before refreshing so it can tell
     * whether the turn moved.
     */
    @Override
    public final void onChanged() {
        super.onChanged();
        int oldValue = this.fragment.currentTurn;
        this.fragment.currentTurn = this.fragment.battle.getTurn();
        this.fragment.adapter.notifyDataSetChanged();
        
        // only scroll when the turn has changed
        if (this.fragment.currentTurn != oldValue) {
            this.fragment.scrollToPosition(this.fragment.currentTurn);
        }
    }
    
    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        // Refreshes the stored turn without scrolling, then marks the adapter data invalid.
        this.fragment.currentTurn = this.fragment.battle.getTurn();
        this.fragment.adapter.notifyDataSetInvalidated();
    }
}
