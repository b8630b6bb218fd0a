/*
 * Exports one stored monster when its row's export button is clicked. It first applies any rename
 * typed in the row's name field, then asks BattleTools.exportMob to write it. On failure it shows
 * an error dialog, which also offers rename and overwrite buttons when result[2] reports an
 * existing file. Those buttons rerun the export through this listener's fragment and editedName.
 */
package com.telladex.lite.pfbattle;

import android.app.AlertDialog;
import android.view.View;

final class MymobExportListener implements View.OnClickListener {
  final  ManageMymobsFragment  fragment;
  
  MymobExportListener(final ManageMymobsFragment  manageMymobsF) {
    fragment = manageMymobsF;
  }
  
  @Override
  public final void onClick(View v) {
    final MymobViewHolder  holder = (MymobViewHolder) ((View)v.getParent().getParent()).getTag();
    final int              position = holder.position;
    
    // Saved on the fragment so the dialog buttons can export under the same name later.
    fragment.editedName = holder.nameField.getText().toString();
    
    final String  prevName = fragment.mymobs.get(position).get("NAME");
    
    // A refused rename (too short or already taken) skips the export, but the click is still
    // tracked below.
    if (ManageMymobsFragment.renameMymob(fragment, prevName, fragment.editedName, position,
        false)) {
      // Mymob has been renamed, time to export it
      final String[]  result = BattleTools.exportMob(fragment.activity, fragment.editedName,
          false, false);
      // exportMob returns strings: [0] a success flag, [1] the message to show, [2] whether the
      // file already exists.
      final boolean   success = Boolean.valueOf(result[0]);
      
      if (!success) {
        // There has been an error, display it into an AlertDialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
        builder.setTitle(fragment.activity.getString(R.string.dialog_error) + " - " + fragment.editedName);
        builder.setMessage(result[1]);
        builder.setNegativeButton(R.string.dialog_cancel, new CancelMymobExportListener(this));
        
        final boolean  fileExists = Boolean.valueOf(result[2]);
        if (fileExists) {
          builder.setPositiveButton("Rename", new RenameListener(this));
          builder.setNeutralButton("Overwrite", new OverwriteListener(this));
        }
        builder.create().show();
      }
      else {
        fragment.activity.showToast(result[1], false);
      }
    }
    
    BattleTools.trackEvent("Click", "ManageMymobs", "Export");
  }
}
