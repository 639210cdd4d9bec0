/*
 * Checks a plain cold start of MainActivity without AppDriver, so storage is not granted
 * beforehand. The test checks three things: the app's own application class is in use, the editor
 * is visible under the untitled title, and the read and write storage permissions are requested in
 * that order. It also checks the layout: the editor gets a height, and the Print button lies
 * wholly inside the content area. Both are compared in window coordinates.
 */
package com.calmeto.app.btprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does; README names this test as the start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityStartsWithEditorAndAsksForStorage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BTPrinterApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        EditText editor = activity.findViewById(R.id.textContainer);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(activity.getString(R.string.untitled_doc),
                ((TextView) activity.findViewById(R.id.documentTitle)).getText().toString());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Laid out on the screen, the ad places leave room for the editor and every button.
        assertTrue(editor.getHeight() > 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View print = AppDriver.find(content, activity.getString(R.string.print));
        // Rect.contains holds only when the button's whole rectangle lies inside the content's;
        // the message prints both rectangles on failure.
        assertTrue(bounds(print) + " outside " + bounds(content), bounds(content).contains(bounds(print)));
    }

    /**
     * Top-left corner in window coordinates plus the view's size; both views share one window, so
     * their rectangles compare directly.
     */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
