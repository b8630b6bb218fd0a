/*
 * Drives the app under Robolectric and reads back its visible text. start builds the main
 * activity, and idle pumps the main looper with short sleeps so work posted from other threads
 * gets delivered. waitFor repeats idle until a condition holds or ten seconds pass. text walks a
 * view tree depth-first, collecting the text of each visible TextView; screen applies it to the
 * activity window and dialogs to each still-showing dialog.
 */
package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does and reads what it shows. */
final class TestSupport {
    private TestSupport() {
    }

    static BattleMainActivity start() {
        // setup() takes the activity through its launch lifecycle, and the idle after it runs
        // posted callbacks before the activity is returned.
        BattleMainActivity activity = Robolectric.buildActivity(BattleMainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until nothing is left, background loaders included. */
    static void idle() {
        // Five rounds with 20 ms sleeps give other threads about 100 ms to post; the last idle
        // runs whatever arrived during the final sleep.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
        }
    }

    /** The texts of the shown views under root, separated by " | ". */
    static String text(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static String screen(BattleMainActivity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The texts of every dialog shown so far that is still showing. */
    static String dialogs() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown list also holds dismissed dialogs, so this check drops them; each kept
            // dialog gets its own line.
            if (dialog.isShowing()) {
                out.append(text(dialog.getWindow().getDecorView())).append("\n");
            }
        }
        return out.toString();
    }
}
