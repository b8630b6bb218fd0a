/*
 * Opens the activity's import dialog for stored monsters when the import button is clicked; no
 * list state changes here.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class ImportMymobListener implements View.OnClickListener {
  private final ManageMymobsFragment  fragment;
  
  ImportMymobListener(final ManageMymobsFragment mymobsFragment) {
    fragment = mymobsFragment;
  }
  
  @Override
  public final void onClick(View v) {
    // Show the import my mobs dialog
    fragment.activity.showImportMymobsDialog();
  }
}
