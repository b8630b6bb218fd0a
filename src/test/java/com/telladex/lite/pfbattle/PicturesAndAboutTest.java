/*
 * Drives a started BattleMainActivity under Robolectric to check three features: a combatant
 * picture chosen through a content chooser and copied into the PF_BATTLE/PICTURES folder on
 * external storage, the About dialog fragment with its web text and its store and mail buttons,
 * and the tip dialogs whose showings are counted in the "suggestions" preferences. Helpers write a
 * real PNG file, read the bitmap back out of an ImageView, find a shown tip by its message text,
 * and press a dialog button and then assert that the dialog closed. Each test starts the activity
 * through TestSupport.start and calls TestSupport.idle after clicks, so queued UI work runs before
 * the asserts.
 */
package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures, the About dialog and the tips. */
@RunWith(RobolectricTestRunner.class)
public class PicturesAndAboutTest {

    /**
     * The folder that picture copies land in and that a start rescans, built from external storage
     * so that it matches the copies' paths.
     */
    private static File pictures() {
        return new File(Environment.getExternalStorageDirectory(), "PF_BATTLE/PICTURES/");
    }

    private static File writePng(File file) throws IOException {
        // Creates any missing parent folders first. Then it writes a blank 40x30 PNG, so the file
        // holds real image bytes that decode to a bitmap.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static Bitmap bitmap(ImageView view) {
        // Returns null for any drawable that is not a BitmapDrawable, including no drawable, so
        // callers can treat a non-null result as "shows a picture".
        return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void pictureIsSetShownAndRescanned() throws IOException {
        BattleMainActivity activity = TestSupport.start();
        DetailsTest.showDetails(activity, "Cave Lizard", MonsterTemplate.None);
        assertEquals(View.GONE, activity.findViewById(R.id.detailsPicture).getVisibility());

        // Set: the chooser is asked for an image, and the chosen one is copied and stored.
        activity.findViewById(R.id.detailsToolsSetPicture).performClick();
        // The click must start an activity for a result; the request is captured so that its
        // intent can be answered.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        File chosen = writePng(new File(activity.getCacheDir(), "chosen.png"));
        // Answers the request with RESULT_OK and a file Uri, as a chooser would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // The copy is made after the result arrives; idle lets it finish before the preferences
        // are read.
        TestSupport.idle();
        String path = activity.picturesPrefs.getString("Cave Lizard", null);
        assertNotNull(path);
        File copy = new File(path);
        // Canonical paths let the folders compare equal regardless of a trailing slash or links in
        // the path.
        assertEquals(pictures().getCanonicalPath(), copy.getParentFile().getCanonicalPath());
        assertTrue(copy.getName().startsWith("Cave Lizard."));
        // Equal lengths show that the bytes were copied as they were, not re-encoded.
        assertEquals(chosen.length(), copy.length());

        // Shown: on the details and on the miniature, and only for that combatant.
        ImageView picture = (ImageView) activity.findViewById(R.id.detailsPicture);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(bitmap(picture));
        assertEquals("Cave Lizard", picture.getTag());
        // A second combatant with no picture, so the grid check can show that pictures belong to a
        // single combatant.
        activity.battle.add("Goblin", "Goblin", MonsterTemplate.None);
        // The two back presses leave the details and reach the home screen, where the miniatures
        // button is.
        activity.onBackPressed();
        TestSupport.idle();
        activity.onBackPressed();
        TestSupport.idle();
        activity.findViewById(R.id.goMiniatures).performClick();
        TestSupport.idle();
        android.widget.GridView grid = (android.widget.GridView) activity.findViewById(R.id.miniaturesGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each cell's conditions button carries its combatant's position as its tag, which
            // maps the cell back to the battle list.
            int position = (Integer) grid.getChildAt(i).findViewById(R.id.btnMiniConditions).getTag();
            boolean lizard = "Cave Lizard".equals(activity.battle.getCombatants().get(position).getDisplayName());
            ImageView miniature = (ImageView) grid.getChildAt(i).findViewById(R.id.miniaturePic);
            assertEquals(lizard, bitmap(miniature) != null);
        }
        // Stops an empty grid from passing the loop above without checking anything.
        assertEquals(2, grid.getChildCount());

        // Rescanned at the next start: the folder is read back, a my mob's "My_" file included,
        // and entries whose file is gone are dropped.
        writePng(new File(pictures(), "My_Lizy.png"));
        // Deleting the copy and adding a preference that points to no file lets the restart show
        // both kinds of pruning.
        copy.delete();
        activity.picturesEditor.putString("Gone", "/nowhere/Gone.png").commit();
        BattleMainActivity restarted = TestSupport.start();
        // The scan runs in the background, so the test polls for it. The file My_Lizy.png is
        // expected under the key My/Lizy.
        TestSupport.waitFor("the pictures scan", () -> restarted.picturesPrefs.contains("My/Lizy"));
        assertEquals(new File(pictures(), "My_Lizy.png").getAbsolutePath(), restarted.picturesPrefs.getString("My/Lizy", null));
        assertFalse(restarted.picturesPrefs.contains("Gone"));
        assertFalse(restarted.picturesPrefs.contains("Cave Lizard"));
    }

    private static AboutDialogFragment about(BattleMainActivity activity) {
        // The About fragment is registered under the tag "dialog" and is showing right after
        // start.
        return (AboutDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void aboutShowsItsTextsAndItsButtonsOpenTheirPages() {
        BattleMainActivity activity = TestSupport.start();
        AboutDialogFragment about = about(activity);
        assertTrue(about.getDialog().isShowing());
        View root = about.getView();
        WebView web = (WebView) root.findViewById(R.id.dialog_about_web);
        // The web view's last loaded data is compared with the string resource: first the about
        // text, then the OGL text after its button is clicked.
        assertEquals(activity.getText(R.string.about).toString(), shadowOf(web).getLastLoadData().data);
        root.findViewById(R.id.battle_about_OGL).performClick();
        assertEquals(activity.getText(R.string.OGL).toString(), shadowOf(web).getLastLoadData().data);

        // Clears the activities started so far, so getNextStartedActivity returns the one that
        // each click starts.
        shadowOf(activity).clearNextStartedActivities();
        // Both buttons are expected to open the same store page.
        for (int button : new int[] { R.id.battle_about_more, R.id.battle_about_rate }) {
            root.findViewById(button).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.telladex.pfbattle", store.getDataString());
        }
        root.findViewById(R.id.battle_about_feedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the scheme is given, so no recipient is preset; the subject is the app name.
        assertEquals("mailto:", mail.getDataString());
        assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The shown tip with that message, or null. */
    private static AlertDialog tip(int message) {
        String text = org.robolectric.RuntimeEnvironment.getApplication().getString(message);
        // Scans every dialog shown since the last reset. The message is turned into a String
        // because getMessage returns a CharSequence.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestSupport.idle();
        // Every press must close its dialog, and this is checked here for each tip.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tipsCountTheirShowingsAndStop() {
        BattleMainActivity activity = TestSupport.start();
        // Mode 0 is MODE_PRIVATE. Each tip keeps its own counter under its own key.
        android.content.SharedPreferences counters = activity.getSharedPreferences("suggestions", 0);
        // Rate: OK counts one showing, Rate opens the store page and stops it.
        press(tip(R.string.suggestion_rate), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, counters.getInt("Rate", 0));
        activity = TestSupport.start();
        press(tip(R.string.suggestion_rate), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, counters.getInt("Rate", 0));
        activity = TestSupport.start();
        shadowOf(activity).clearNextStartedActivities();
        // The positive button still counts, reaching 3, and it opens the store page; after this
        // the tip no longer appears.
        press(tip(R.string.suggestion_rate), DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, counters.getInt("Rate", 0));
        assertEquals("market://details?id=com.telladex.pfbattle", shadowOf(activity).getNextStartedActivity().getDataString());
        // The reset empties the shown-dialog list, so tip() cannot find the dialogs of earlier
        // starts.
        ShadowDialog.reset();
        activity = TestSupport.start();
        assertNull(tip(R.string.suggestion_rate));

        // The alterations tip on the details: Never stops it at once.
        DetailsTest.showDetails(activity, "Goblin", MonsterTemplate.None);
        press(tip(R.string.suggestion_alteration), DialogInterface.BUTTON_NEGATIVE);
        // Never sets the counter straight to 3, the count at which the rate tip stopped appearing,
        // so one press is enough.
        assertEquals(3, counters.getInt("Details_Alteration", 0));
        activity.onBackPressed();
        TestSupport.idle();
        DetailsTest.showDetails(activity, "Cave Lizard", MonsterTemplate.None);
        // State 2 is the details screen; checking it shows that the tip is missing even though the
        // details did open.
        assertEquals(2, activity.mainState);
        assertNull(tip(R.string.suggestion_alteration));
    }
}
