package com.telladex.lite.pfbattle;

import android.widget.Button;
import android.widget.TextView;

/**
 * Caches a group's title and roll button for reuse.
 */
final class GroupViewHolder {
    TextView titleView;
    Button rollButton;
   
    private GroupViewHolder(AttackListAdapter adapter) {
       this.adapter = adapter;
    }

    /**
     * The byte argument is never used; it only selects this constructor.
     */
    GroupViewHolder(AttackListAdapter adapter, byte ignored) {
       this(adapter);
    }
    
    // Fields
    final AttackListAdapter adapter;
}
