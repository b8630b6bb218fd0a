/*
 * Redraws the details fragment whenever the observed data set reports a change or an invalidation.
 * Both cases call showMonster again with the fragment's current monster and battle, with true as
 * the last argument.
 */
package com.telladex.lite.pfbattle;

import android.database.DataSetObserver;

final class AdapterChangeObserver extends DataSetObserver {
    // Constructors
    AdapterChangeObserver(MonsterDetailsFragment monsterDetailsFragment) {
        super();
        this.fragment = monsterDetailsFragment;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        this.fragment.showMonster(this.fragment.monster, this.fragment.battle, true);
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        this.fragment.showMonster(this.fragment.monster, this.fragment.battle, true);
    }

    // Fields
    final MonsterDetailsFragment fragment;
}
