package com.telladex.lite.pfbattle;

import android.content.SharedPreferences;
import android.view.View;

import java.util.HashMap;

/**
 * Writes the rows into the "pcs_list" preferences as the semicolon-joined lists that parsePcs reads
 * back, one entry per row in every list.
 */
final class ManagePcsSaveListener implements View.OnClickListener {
  private final ManagePcsFragment  fragment;
  
  ManagePcsSaveListener(final ManagePcsFragment pcsFragment) {
    fragment = pcsFragment;
  }
  
  @Override
  public final void onClick(View v) {
    // Fields write into the rows when they lose focus, so the field being edited is written first.
    final View  focused = fragment.getView().findFocus();
    if (focused != null) {
      focused.clearFocus();
    }

    // The order of keys is the order of the lists. Entry n of every list belongs to row n.
    final String[]       keys = new String[] { "NAME", "INIT", "HP", "AC", "AC_FLAT", "AC_TOUCH",
        "FORT", "REF", "WILL", "IS_NPC" };
    final StringBuilder[] lists = new StringBuilder[keys.length];
    for (int i = 0; i < keys.length; i++) {
      lists[i] = new StringBuilder();
    }

    // An empty items list writes an empty string to every list.
    for (final HashMap<String, String> item : fragment.items) {
      for (int i = 0; i < keys.length; i++) {
        String  value = item.get(keys[i]);
        // An empty number is stored as 0: a trailing empty entry would be lost by split, and the
        // numbers are parsed when the PC is used.
        if (i > 0 && (value == null || value.length() == 0)) {
          value = "0";
        }
        // Every entry ends with ';'. Two rows give NAME_LIST "A;B;" and HP_LIST "12;0;" when the
        // second HP is blank.
        lists[i].append(value).append(';');
      }
    }

    final SharedPreferences.Editor  editor = fragment.prefs.edit();
    for (int i = 0; i < keys.length; i++) {
      // The stored keys are NAME_LIST, INIT_LIST and so on, one per field.
      editor.putString(keys[i] + "_LIST", lists[i].toString());
    }
    // apply() writes to disk in the background, but the new values are readable from prefs at
    // once.
    editor.apply();
  }
}
