/*
 * Imports the monsters ticked in the monster import dialog from "<name>.mymob" JSON files in the
 * archive folder. For each one, the "alteration" field goes into the activity's alteration prefs,
 * a combatant built from the "id" field is written to MonsterDatabase under the final name, and a
 * matching token file, if one exists, goes to BattleTools.importFile. In Rename mode a fresh
 * numbered name is chosen first; in Overwrite mode the database row under the old name is deleted
 * before the insert. Afterwards the activity shows a message and reloads, and the monster fragment
 * is refreshed if it exists.
 */
package com.telladex.lite.pfbattle;

import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;

import com.telladex.lite.pfbattle.database.MonsterDatabase;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class ImportMymobsListener implements View.OnClickListener {
    final ImportMymobsDialog mymobsDialog;

    ImportMymobsListener(ImportMymobsDialog d) {
        mymobsDialog = d;
    }

    @Override
    public final void onClick(View v) {

        File archDir;

        String mymobName;

        // Without mounted storage, only a message appears and the dialog stays open.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mymobsDialog.activity.showMessageRes(R.string.file_storage_not_writeable, false);
        } else {
            archDir = new File(Environment.getExternalStorageDirectory(), "PF_BATTLE/ARCHIVE_MYMOBS/");
            // mkdirs() returns false for an existing folder, so isDirectory() covers that case.
            if (archDir.mkdirs() || archDir.isDirectory()) {
                SharedPreferences.Editor listEdit = mymobsDialog.activity.alterationsEditor;
                SharedPreferences listPref = mymobsDialog.activity.alterationsPrefs;
                for (Object o : mymobsDialog.mymobs) {
                    HashMap entry = (HashMap) o;
                    mymobName = (String) entry.get("NAME");
                    if (Boolean.valueOf((String) entry.get("SELECTED"))) {
                        File jsonFile = new File(archDir, mymobName + ".mymob");
                        if (jsonFile.exists()) {
                            String jsonString = BattleTools.readFileText(jsonFile);
                            // Bad JSON, or a missing "alteration" or "id" field, throws
                            // JSONException, which ends only this entry and shows a message.
                            try {
                                JSONObject json = new JSONObject(jsonString);
                                if (((String) entry.get("ACTION")).contentEquals("Rename")) {
                                    // Create new name
                                    mymobName = mymobName.replaceFirst("\\([0-9]+\\)", "").trim();
                                    int index = 1;
                                    String newName;
                                    do {
                                        newName = mymobName + " (" + index + ")";
                                        index++;
                                    } while (listPref.contains(newName));
                                    mymobName = newName;
                                    json.put("name", mymobName);
                                    jsonString = json.toString();
                                }
                                // The prefs keep only the "alteration" field, stored under the
                                // name that may have been changed; applied at once, so that the
                                // next renamed entry sees the name as taken.
                                listEdit.putString(mymobName, json.getString("alteration"));
                                listEdit.apply();
                                MonsterDatabase db = new MonsterDatabase(mymobsDialog.activity);
                                BattleParticipant participant = mymobsDialog.activity.battle.createCombatant(
                                        json.getString("id"), mymobName, MonsterTemplate.None);
                                // Deletes by the archive entry's name, which in Overwrite mode
                                // equals mymobName, so the old row is replaced by the insert
                                // below.
                                if (((String) entry.get("ACTION")).contentEquals("Overwrite")) db.deleteMonster((String) entry.get("NAME"));
                                db.insertCustomMonster(participant, mymobName);
                                db.close();
                                // The token is looked up under "My_" plus the name with every
                                // "(digits)" group removed, so "Orc (2)" uses the same token base
                                // as "Orc"; only the first file returned is imported.
                                File[] tokenFiles = archDir.listFiles(new BaseNameFilter("My_" + mymobName.replaceAll("\\([0-9]+\\)", "").trim()));
                                if (tokenFiles != null && tokenFiles.length > 0) {
                                    BattleTools.importFile(tokenFiles[0]);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mymobsDialog.activity.showMessageRes(R.string.file_not_available, false);
                            }
                        } else {
                            mymobsDialog.activity.showMessageRes(R.string.file_not_available, false);
                        }
                    }
                }
                listEdit.apply();
                mymobsDialog.activity.showMessageRes(R.string.manage_battles_imported, true);
                mymobsDialog.activity.startLoading();
                if (mymobsDialog.activity.manageMymobsFragment != null) mymobsDialog.activity.manageMymobsFragment.refreshList();
            } else {
                mymobsDialog.activity.showMessageRes(R.string.file_not_available, false);
            }
            // Reached whether or not the archive folder exists, so the dialog closes in both
            // cases.
            mymobsDialog.dismiss();
            BattleTools.trackEvent("Click", "ManageMymobs", "Import");
        }
    }
}
