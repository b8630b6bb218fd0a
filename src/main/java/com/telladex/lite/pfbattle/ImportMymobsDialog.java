/*
 * Lists the ".mymob" files in the archive folder on external storage, so the user can pick
 * monsters to import and choose, for each row or for all rows, whether each one overwrites or is
 * renamed. Each row is a HashMap of string values NAME, EXIST, SELECTED and ACTION, held in
 * mymobs. The listener classes read and change those maps through the package-private fields and
 * call notifyDataSetChanged on adapter. onCreateView wires the buttons, and onStart rebuilds the
 * list every time the dialog starts.
 */
package com.telladex.lite.pfbattle;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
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

public final class ImportMymobsDialog extends android.support.v4.app.DialogFragment {

    private ListView listView;
    private Button importButton;
    private Button cancelButton;
    private Button actionAllButton;
    private TextView emptyText;
    /**
     * Package-private so that a row listener can untick it when a row is cleared.
     */
    CheckBox selectAllBox;

    /**
     * Replaced by a new adapter on each onStart.
     */
    MymobListAdapter adapter;
    /**
     * Raw list of HashMap<String, String> rows, cleared and refilled in onStart; the row listeners
     * index into it by holder position.
     */
    ArrayList mymobs = new ArrayList();
    /**
     * Set in onStart, so it is null until the dialog first starts; the import listener reads the
     * activity through it.
     */
    BattleMainActivity activity;

    // provide access to listener
    private View.OnClickListener importListener = new ImportMymobsListener(this);
    private View.OnClickListener cancelListener = new CloseMymobsListener(this);
    /**
     * One instance of each listener is shared by every row the adapter builds.
     */
    View.OnClickListener selectListener = new MymobSelectListener(this);
    View.OnClickListener actionListener = new MymobActionListener(this);
    private View.OnClickListener actionAllListener = new MymobActionAllListener(this);
    private View.OnClickListener selectAllListener = new MymobSelectAllListener(this);

    /**
     * Takes no arguments; the dialog reads its state from the activity each time onStart() runs.
     */
    static ImportMymobsDialog newInstance() {
        return new ImportMymobsDialog();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_import_mymobs, container, false);

        listView = (ListView) view.findViewById(R.id.import_mymobs_list);

        importButton = (Button) view.findViewById(R.id.import_mymobs_import);
        importButton.setOnClickListener(importListener);

        cancelButton = (Button) view.findViewById(R.id.import_mymobs_cancel);
        cancelButton.setOnClickListener(cancelListener);

        actionAllButton = (Button) view.findViewById(R.id.import_mymobs_action_all);
        actionAllButton.setOnClickListener(actionAllListener);

        selectAllBox = (CheckBox) view.findViewById(R.id.import_mymobs_select_all);
        selectAllBox.setOnClickListener(selectAllListener);

        emptyText = (TextView) view.findViewById(R.id.text_empty);

        BattleTools.trackScreen("/Dialog/ImportMymobs");

        return view;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain themed Dialog with no title bar, filled with the view from onCreateView.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogLightThemeSelector);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final void onStart() {

        HashMap<String, String> map;
        super.onStart();

        // Cleared first so that restarting the dialog doesn't list the files twice.
        mymobs.clear();
        activity = (BattleMainActivity) getActivity();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            File dir = new File(Environment.getExternalStorageDirectory(), "PF_BATTLE/ARCHIVE_MYMOBS/");
            // The mkdirs result is not checked here; isDirectory below decides whether the folder
            // is usable.
            dir.mkdirs();
            if (dir.isDirectory()) {
                // File.listFiles gives no set order, so the rows follow the file system's order.
                for (File file : dir.listFiles()) {
                    if (file.getName().endsWith(".mymob")) {
                        map = new HashMap<>();
                        String name = file.getName().replace(".mymob", ""); //remove the file ending
                        map.put("NAME", name);
                        // EXIST marks a name already present in alterationsPrefs; only such rows
                        // show the Overwrite/Rename button once they are selected.
                        if (activity.alterationsPrefs.contains(name)) {
                            map.put("EXIST", String.valueOf(true));
                        } else {
                            map.put("EXIST", String.valueOf(false));
                        }
                        // Rows start unselected, with "Overwrite" as their action.
                        map.put("SELECTED",String.valueOf(false));
                        map.put("ACTION","Overwrite");
                        mymobs.add(map);
                    }
                }
                adapter = new MymobListAdapter(this, activity, mymobs,
                        R.layout.dialog_import_mymobs_child, new String[]{"NAME"}, new int[]{R.id.left_text});
                listView.setAdapter(adapter);
                // With no files, the list is hidden and the empty text names the folder path that
                // was searched.
                if (mymobs.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(activity.getString(R.string.manage_mymobs_import_no_mobs,dir.getAbsolutePath()));
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
            }
        }
    }
}
