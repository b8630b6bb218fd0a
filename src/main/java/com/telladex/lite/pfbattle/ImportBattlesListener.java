/*
 * Imports the battles ticked in the import dialog from the archive folder on external storage.
 * Each selected entry's folder must hold a "<name>.battle" file. Its text is stored in the
 * activity's battle list prefs under the battle name, or under a fresh numbered name in Rename
 * mode, and every file in that folder is passed to BattleTools.importFile. Afterwards the activity
 * reloads and refreshes its battle lists, shows a result message, and the dialog closes.
 */
package com.telladex.lite.pfbattle;

import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class ImportBattlesListener implements View.OnClickListener {
    final ImportBattlesDialog dialog;

    ImportBattlesListener(ImportBattlesDialog d) {
        dialog = d;
    }

    @Override
    public final void onClick(View v) {

        File archDir;
        File archFile;
        File[] fileList;

        String battleName;

        // Without mounted storage, only a message appears and the dialog stays open.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dialog.activity.showMessageRes(R.string.file_storage_not_writeable, false);
        } else {
            archDir = new File(Environment.getExternalStorageDirectory(), "PF_BATTLE/ARCHIVE_BATTLES/");
            // mkdirs() returns false when the folder already exists, so isDirectory() accepts that
            // case too.
            if (archDir.mkdirs() || archDir.isDirectory()) {
                SharedPreferences.Editor listEdit = dialog.activity.getBattleListEditor();
                SharedPreferences listPref = dialog.activity.getBattleListPrefs();
                for (HashMap entry : dialog.archiveEntries) {
                    battleName = (String) entry.get("NAME");
                    if (Boolean.valueOf((String) entry.get("SELECTED"))) {
                        archFile = new File(archDir, battleName);
                        File jsonFile = new File(archFile, battleName+".battle");
                        // A missing folder or file shows a message for that entry, and the loop
                        // goes on with the next entry.
                        if (archFile.isDirectory() && jsonFile.exists()) {
                            String jsonString = BattleTools.readFileText(jsonFile);
                            if (((String) entry.get("ACTION")).contentEquals("Rename")) {
                                // Create new name
                                battleName = battleName.replaceFirst("\\([0-9]+\\)","").trim();
                                int index = 1;
                                String newName;
                                do {
                                    newName = battleName + " (" + index + ")";
                                    index++;
                                } while (listPref.contains(newName));
                                try {
                                    // If the text isn't valid JSON, it is stored unchanged under
                                    // the new name.
                                    JSONObject json = new JSONObject(jsonString);
                                    json.put("name",newName);
                                    jsonString = json.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                battleName = newName;
                            }
                            // In Overwrite mode this replaces any stored battle with the same
                            // name. Applied at once, so that the next renamed entry sees the
                            // name as taken.
                            listEdit.putString(battleName, jsonString);
                            listEdit.apply();
                            // listFiles also returns the .battle file, so importFile receives it
                            // along with the rest of the folder.
                            fileList = archFile.listFiles();
                            for (File file : fileList) {
                                BattleTools.importFile(file);
                            }
                        } else {
                            dialog.activity.showMessageRes(R.string.file_not_available, false);
                        }
                    }
                }
                listEdit.apply();
                dialog.activity.startLoading();
                dialog.activity.refreshBattleList();
                dialog.activity.showMessageRes(R.string.manage_battles_imported, true);
                // This runs only when the manage battles fragment exists.
                if (dialog.activity.manageBattlesFragment != null)
                    dialog.activity.manageBattlesFragment.refreshBattleList();
            } else {
                dialog.activity.showMessageRes(R.string.file_not_available, false);
            }
            // Reached whether or not the archive folder could be found, so the dialog closes in
            // both cases.
            dialog.dismiss();
            BattleTools.trackEvent("Click", "ManageBattles", "Import");
        }
    }
}
