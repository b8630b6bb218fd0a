/*
 * Caches a group row's title view and roll button so that recycled group views skip their
 * findViewById lookups.
 */
package com.telladex.lite.pfbattle;

import android.widget.Button;
import android.widget.TextView;

final class GroupViewHolder {
    TextView titleView;
    Button rollButton;
   
    GroupViewHolder(AttackListAdapter adapter) {
       this.adapter = adapter;
    }
    
    // Fields
    final AttackListAdapter adapter;
}
