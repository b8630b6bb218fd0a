/*
 * Draws each stored-monster row. On top of SimpleAdapter's binding, it attaches the fragment's
 * rename, delete, export and show listeners to a newly inflated row and stores them in a
 * MymobViewHolder kept as the row's tag. Every call then refreshes the holder with the row's
 * position, name and delete state, which is how the button listeners find their row.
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
import java.util.Map;

final class MymobAdapter extends SimpleAdapter {
  ////////////////////////////////////////////////////////////////////////////////////////////////
  // UI stuff used by the main code part
  final ManageMymobsFragment         fragment;
  
  //////////////////////////////////////////////////////////////////////////////////////////////////
  // Constructor
  // It is used to give pointers to more vars of the manager fragment
  //////////////////////////////////////////////////////////////////////////////////////////////////
  public MymobAdapter(final ManageMymobsFragment mymobsFragment, Context context,
      List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
    // from and to bind NAME to the name field; getView sets that text again from the fragment's
    // list.
    super(context, data, R.layout.manage_mymobs_list_child, from, to);
    
    fragment = mymobsFragment;
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    final View      view = super.getView(position, convertView, parent);
    MymobViewHolder  holder = null;

    // A null convertView means super.getView inflated a new row, so listeners and the holder are
    // set up once per row; recycled rows already carry their holder as tag.
    if (convertView == null) {
            holder = new MymobViewHolder(this);
      holder.nameField = (EditText) view.findViewById(R.id.manage_mymobs_name);
      holder.nameField.setOnEditorActionListener(fragment.editorListener);
      
      holder.deleteButton = (ImageButton) view.findViewById(R.id.manage_mymobs_delete);
      holder.exportButton = (ImageButton) view.findViewById(R.id.manage_mymobs_export);
      holder.showButton = (ImageButton) view.findViewById(R.id.manage_mymobs_show);
      
      holder.exportButton.setOnClickListener(fragment.exportListener);
      holder.deleteButton.setOnClickListener(fragment.deleteListener);
      holder.showButton.setOnClickListener(fragment.showListener);

      view.setTag(holder);
    }
    else {
      holder = (MymobViewHolder) view.getTag();
    }
    
    // The position tag is read back by RenameEditorListener when done is pressed; holder.position
    // below serves the button listeners.
    holder.nameField.setTag(Integer.valueOf(position));
    
    // Reads the fragment's mymobs directly, the same list handed to the SimpleAdapter constructor.
    HashMap<String, String>  item = fragment.mymobs.get(position);
    holder.nameField.setText(item.get("NAME"));
    
    // Change delete button appearance
    boolean  showDelete = Boolean.valueOf(item.get("DELETING"));
    // Selected state marks the one row whose delete is waiting for a confirming click.
    if (showDelete) {
      holder.deleteButton.setSelected(true);
    }
    else {
      holder.deleteButton.setSelected(false);
    }

    // Update holder position
    holder.position = position;
    
    return view;
  }
}
