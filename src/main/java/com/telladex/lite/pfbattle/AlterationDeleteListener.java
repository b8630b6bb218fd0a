package com.telladex.lite.pfbattle;

import android.view.View;

/**
 * Opens the template chooser for the tagged row when its template button gets pressed
 */
final class AlterationDeleteListener implements View.OnClickListener {

	final AddMonstersFragment adapter;
	
	AlterationDeleteListener(AddMonstersFragment a) {
		this.adapter = a;
	}
	
    @Override
    public final void onClick(View v) {
        // The tag is the row's position in the list, set when the row was bound.
        int idx =  (Integer) v.getTag(); // view container & tag
        AddMonstersFragment.showTemplateDialog(this.adapter, idx);
    }
}
