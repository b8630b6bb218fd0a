/*
 * Caches a mymob row's widgets and its current list position; MymobAdapter stores it as the row
 * view's tag and updates position on every draw.
 */
package com.telladex.lite.pfbattle;

import android.widget.EditText;
import android.widget.ImageButton;

public final class MymobViewHolder {
  final MymobAdapter  adapter;
  // For drawing
  public EditText     nameField;
  public ImageButton  deleteButton;
  public ImageButton  exportButton;
  public ImageButton  showButton;
  
  // Data
  public int          position;
  
  public MymobViewHolder(final MymobAdapter mymobAdapter) {
    adapter = mymobAdapter;
  }
}
