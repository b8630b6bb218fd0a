/*
 * Binds the shared battles list to rows. The base SimpleAdapter fills the name field from NAME.
 * This class attaches the fragment's rename, export and delete listeners once per new row view and
 * shows the pending-delete state on the delete button.
 */
package com.telladex.lite.pfbattle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

final class ManageBattlesAdapter extends SimpleAdapter {
	final ManageBattlesFragment owner;

	public ManageBattlesAdapter(final ManageBattlesFragment owner, Context context, List data, int resource,
			String[] from, int[] to) {
		// The resource argument is not used; rows always use manage_battles_list_child.
		super(context, data, R.layout.manage_battles_list_child, from, to);
		this.owner = owner;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Get the current item based on view position
    	View view = super.getView(position, convertView, parent);

        BattleRowHolder holder = null;
        // A holder is built only for new views, because a recycled view already carries one in its
        // tag.
        if (convertView == null) {
        	holder = new BattleRowHolder(this);
            holder.nameField = (EditText) view.findViewById(R.id.manage_battles_name);
            holder.nameField.setOnEditorActionListener(owner.editorActionListener);
            holder.deleteButton = (ImageButton) view.findViewById(R.id.manage_battles_delete);
            holder.exportButton = (ImageButton) view.findViewById(R.id.manage_battles_export);
            holder.exportButton.setOnClickListener(owner.exportClick);
            holder.deleteButton.setOnClickListener(owner.deleteClick);
            view.setTag(holder);
        } 
        holder = (BattleRowHolder) view.getTag();
        // RenameOnEnterListener reads this tag to find the row's list index.
        holder.nameField.setTag(Integer.valueOf(position));
		HashMap map = (HashMap)owner.battles.get(position);
		holder.nameField.setText((CharSequence)map.get("NAME"));
		if (Boolean.valueOf((String)map.get("DELETING"))) {
			holder.deleteButton.setSelected(true);
        } else {
        	holder.deleteButton.setSelected(false);
        }		
		// Updated on every bind because a recycled row can show a different item, and the export
		// and delete listeners read this position.
		holder.position = position;
        return view;
    }
}
