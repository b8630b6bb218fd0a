package com.telladex.lite.pfbattle;

import android.widget.LinearLayout;

/**
 * Caches the row layout whose background shows highlighting.
 */
final class ChildViewHolder {
    LinearLayout cellLayout; 
   
    private ChildViewHolder(AttackListAdapter adapter) {
       this.adapter = adapter;
    }

    /**
     * The byte argument is never used; it only selects this constructor.
     */
    ChildViewHolder(AttackListAdapter adapter, byte ignored) {
       this(adapter);
    }
    
    // Fields
    final AttackListAdapter adapter;
}
