/*
 * Caches a child row's layout so the adapter can recolor recycled views without another lookup.
 */
package com.telladex.lite.pfbattle;

import android.widget.LinearLayout;

final class ChildViewHolder {
    LinearLayout cellLayout; 
   
    ChildViewHolder(AttackListAdapter adapter) {
       this.adapter = adapter;
    }
    
    // Fields
    final AttackListAdapter adapter;
}
