/*
 * Lists battle folders found under PF_BATTLE/ARCHIVE_BATTLES on external storage so the user can
 * pick which to import. onStart rebuilds archiveEntries every time. It adds one string map per
 * subfolder, holding NAME, EXIST, SELECTED and ACTION, and hands the list to a BattleListAdapter.
 * The listener objects get a reference to this dialog and work through its package-visible fields.
 * When the folder holds no subfolders, an empty-state message with the folder path replaces the
 * list.
 */
package com.telladex.lite.pfbattle;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class ImportBattlesDialog extends DialogFragment {
	static ImportBattlesDialog newInstance() {
		return new ImportBattlesDialog();
	}

	/**
	 * Host activity, assigned in onStart; its battleNameAdapter decides each entry's EXIST flag.
	 */
	BattleMainActivity activity;

	/**
	 * Rebuilt on each onStart that finds the archive folder.
	 */
	BattleListAdapter adapter;

	CheckBox selectAllBox;

	private View.OnClickListener importListener = new ImportBattlesListener(
			this);

	private View.OnClickListener cancelListener = new CloseDialogListener(
			this);

	/**
	 * Left package-visible, unlike the other listeners, so other classes in this package can reach
	 * them.
	 */
	View.OnClickListener rowListener = new BattleSelectListener(this);

	View.OnClickListener rowActionListener = new BattleActionListener(
			this);

	private View.OnClickListener allActionListener = new ActionAllListener(
			this);

	private View.OnClickListener selectAllListener = new SelectAllListener(
			this);

	private ListView battleList;

	/**
	 * One map per archived battle; boolean flags are stored as the strings "true" or "false".
	 */
	ArrayList<HashMap<String, String>> archiveEntries = new ArrayList<HashMap<String, String>>();

	private Button importButton;

	private Button allActionButton;

	private TextView emptyText;

	private Button cancelButton;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_import_battles, container,
				false);

		battleList = (ListView) v.findViewById(R.id.import_battles_list);
		importButton = (Button) v.findViewById(R.id.import_battles_import);
		importButton.setOnClickListener(importListener);
		cancelButton = (Button) v.findViewById(R.id.import_battles_cancel);
		cancelButton.setOnClickListener(cancelListener);
		allActionButton = (Button) v
				.findViewById(R.id.import_battles_action_all);
		allActionButton.setOnClickListener(allActionListener);
		selectAllBox = (CheckBox) v.findViewById(R.id.import_battles_select_all);
		selectAllBox.setOnClickListener(selectAllListener);
		emptyText = (TextView) v.findViewById(R.id.text_empty);

		BattleTools.trackScreen("/Dialog/ImportBattles");

		return v;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = new Dialog(getActivity(),
				R.style.DialogLightThemeSelector);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dlg;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onStart() {
		super.onStart();

		File dir;
		File archiveDirList[];
		HashMap<String, String> archivedBattle;

		// Cleared first so repeated onStart calls do not duplicate entries.
		archiveEntries.clear();
		activity = (BattleMainActivity) getActivity();

		// Without mounted external storage, nothing below runs and the list is not rebuilt.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			dir = new File(Environment.getExternalStorageDirectory(),
					"PF_BATTLE/ARCHIVE_BATTLES/");

			// Creates the path if missing; if it still is not a directory afterwards, the method
			// returns before building an adapter.
			dir.mkdirs();

			if (!dir.isDirectory()) {
				return;
			}

			archiveDirList = dir.listFiles();
			for (File file : archiveDirList) {
				// Only subfolders become entries; plain files in the archive folder are ignored.
				if (file.isDirectory()) {
					archivedBattle = new HashMap<String, String>();
					String dirName = file.getName();
					archivedBattle.put("NAME", dirName);
					// A result other than -1 means a battle with this folder name is already
					// listed in the activity.
					if (BattleTools.indexOfItem(
							activity.battleNameAdapter, dirName) != -1) {
						archivedBattle.put("EXIST", String.valueOf(true));
					} else {
						archivedBattle.put("EXIST", String.valueOf(false));
					}

					// Every entry starts unselected with the action "Overwrite".
					archivedBattle.put("SELECTED", String.valueOf(false));
					archivedBattle.put("ACTION", "Overwrite");
					archiveEntries.add(archivedBattle);
				}
			}

			adapter = new BattleListAdapter(this,
					activity, archiveEntries,
					R.layout.dialog_import_battles_child,
					new String[] { "NAME" },
					new int[] { R.id.left_text });

			battleList.setAdapter(adapter);
			// With no entries, the list is hidden and the message names the absolute folder path
			// that was searched.
			if (archiveEntries.isEmpty()) {
				battleList.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				emptyText
						.setText(activity
								.getString(R.string.manage_battles_import_no_battles,
										dir.getAbsolutePath()));
			} else {
				battleList.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
			}

		}
	}
}
