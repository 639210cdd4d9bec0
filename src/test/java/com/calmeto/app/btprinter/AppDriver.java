/*
 * Test helper that drives MainActivity through Robolectric the way a user would. start deletes
 * leftover print files, optionally grants storage access, builds the activity through its full
 * start and drains the main looper. click finds a Button by its visible label anywhere in the
 * content tree, presses it and drains the looper again. Draining after each step lets posted work
 * such as dialogs and toasts finish before a test checks anything.
 */
package com.calmeto.app.btprinter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calmeto.app.btprinter.storage.BtStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Drives MainActivity as a person does: its own start, its buttons by label. */
final class AppDriver {
    private AppDriver() {
    }

    /** Starts MainActivity on empty storage, with storage access granted or not. */
    static MainActivity start(boolean storageGranted) {
        // Files saved by an earlier test would otherwise appear in the open list; listFiles
        // returns null when the folder does not exist, hence the check.
        File[] old = new File(BtStorage.printDirPath).listFiles();
        if (old != null) for (File f : old) f.delete();
        if (storageGranted) {
            // Granted before the activity is built so it sees them while starting; with false the
            // app is left to request them itself.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup drives create, start, resume and visible, so the layout exists before any click.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the activity's button that shows the given label. */
    static void click(Activity activity, int label) {
        Button button = find((ViewGroup) activity.findViewById(android.R.id.content),
                activity.getString(label));
        // A missing label fails with the label's text instead of a null pointer later.
        if (button == null) throw new AssertionError("no button " + activity.getString(label));
        button.performClick();
        idle();
    }

    /**
     * Depth-first over the view tree in child order, returning the first Button whose text equals
     * label exactly, or null when none does.
     */
    static Button find(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = find((ViewGroup) child, label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
