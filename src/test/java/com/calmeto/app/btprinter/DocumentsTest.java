/*
 * Exercises MainActivity's document features through its real buttons and dialogs: editing and
 * format tags, preview, save with and without a PIN, open, delete, share and the storage
 * permission result. Each test starts from AppDriver.start, which deletes the files in the print
 * folder. Most tests then check both the screen and what BtStorage wrote, reading the index back
 * as JSON. The helpers wrap the dialog steps: saveAs fills the save dialog, enterPin answers
 * whichever PIN dialog showed last, and positive presses OK.
 */
package com.calmeto.app.btprinter;

import static com.calmeto.app.btprinter.AppDriver.click;
import static com.calmeto.app.btprinter.AppDriver.idle;
import static com.calmeto.app.btprinter.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.app.btprinter.storage.AesCipher;
import com.calmeto.app.btprinter.storage.BtStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    private static String title(MainActivity activity) {
        return activity.documentTitleText.getText().toString();
    }

    private static String editor(MainActivity activity) {
        return activity.contentInput.getText().toString();
    }

    /**
     * Robolectric records each AlertDialog shown, so the latest is the one the last click opened.
     */
    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling after the click lets the click's posted work, such as dismissals and toasts, finish
     * before the test looks.
     */
    private static void positive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills the save dialog that Save opens for an untitled document, and presses OK. */
    private static AlertDialog saveAs(MainActivity activity, String name, String pin) {
        click(activity, R.string.save);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.fileNameInput)).setText(name);
        // A null pin leaves the PIN checkbox unticked, so the file is saved as plain text.
        if (pin != null) {
            ((CheckBox) dialog.findViewById(R.id.pinCheckBox)).setChecked(true);
            ((EditText) dialog.findViewById(R.id.pinBox)).setText(pin);
        }
        positive(dialog);
        return dialog;
    }

    /** Answers the PIN dialog that is showing. */
    private static AlertDialog enterPin(String pin) {
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.pinBox1)).setText(pin);
        positive(dialog);
        return dialog;
    }

    /**
     * The index is one JSON object keyed by "bt" plus the file name, so saving "doc1" adds the key
     * "btdoc1".
     */
    private static JSONObject index() throws Exception {
        return new JSONObject(BtStorage.readFile(BtStorage.listFilePath));
    }

    @Test
    public void newDocumentAndClearEmptyTheEditor() {
        MainActivity activity = start(false);
        activity.contentInput.setText("old text");
        activity.documentTitleText.setText("old");
        // New resets both the text and the title to the untitled label; Clear is checked here only
        // for emptying the text.
        click(activity, R.string.new_doc);
        assertEquals("", editor(activity));
        assertEquals(activity.getString(R.string.untitled_doc), title(activity));

        activity.contentInput.setText("more");
        click(activity, R.string.clear);
        assertEquals("", editor(activity));
    }

    @Test
    public void formatButtonsWrapOrInsertAtTheCursor() {
        MainActivity activity = start(false);
        // Each wrap button pairs with the letter at the same place in letters: bold b, small s,
        // underline u, width w, height h.
        int[] wraps = {R.string.bold, R.string.small, R.string.underline, R.string.width, R.string.height};
        String letters = "bsuwh";
        for (int i = 0; i < wraps.length; i++) {
            activity.contentInput.setText("ab");
            activity.contentInput.setSelection(1);
            click(activity, wraps[i]);
            char c = letters.charAt(i);
            // With "ab" and the cursor at 1, bold gives "a/#b{ b}b#/": the opening tag goes in at
            // the cursor, the remaining "b" ends inside the tag, and the cursor lands at 6, just
            // after "/#b{ ".
            assertEquals("a/#" + c + "{ b}" + c + "#/", editor(activity));
            assertEquals(6, activity.contentInput.getSelectionStart());
        }
        int[] inserts = {R.string.line, R.string.new_line, R.string.tab, R.string.horizontal_line};
        // Ten dashes, one newline, eight spaces and eight newlines; the cursor ends just after the
        // insert, so the tab leaves it at 1 + 8 = 9.
        String[] texts = {"----------", "\n", "        ", "\n\n\n\n\n\n\n\n"};
        for (int i = 0; i < inserts.length; i++) {
            activity.contentInput.setText("ab");
            activity.contentInput.setSelection(1);
            click(activity, inserts[i]);
            assertEquals("a" + texts[i] + "b", editor(activity));
            assertEquals(1 + texts[i].length(), activity.contentInput.getSelectionStart());
        }
    }

    @Test
    public void previewShowsTheTagsAsHtml() {
        MainActivity activity = start(false);
        activity.contentInput.setText("/#b{ B}b#//#s{ S}s#//#u{ U}u#//#h{ H}h#//#w{ W}w#/");
        click(activity, R.string.preview);
        // The preview dialog's view is a WebView, and the markup is read from its last
        // loadDataWithBaseURL call.
        WebView web = (WebView) shadowOf(latestDialog()).getView();
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Each tag becomes one HTML element, b to b, s to small, u to u, h to h1 and w to h2,
        // keeping the space after the brace.
        assertTrue(html, html.contains("<b> B</b><small> S</small><u> U</u><h1> H</h1><h2> W</h2>"));
    }

    @Test
    public void saveUntitledWritesTheFileAndItsIndexEntry() throws Exception {
        MainActivity activity = start(true);
        activity.contentInput.setText("hello\nworld");
        AlertDialog dialog = saveAs(activity, "doc1", null);

        // A successful save closes the dialog, and the file holds the editor text unchanged,
        // newline included.
        assertFalse(dialog.isShowing());
        assertEquals("hello\nworld", BtStorage.readPrintFile("doc1"));
        JSONObject entry = index().getJSONObject("btdoc1");
        assertEquals("doc1", entry.getString("fileName"));
        assertTrue(entry.has("fileDate"));
        // No pin key is written when the PIN box is unchecked, and the saved name becomes the
        // document title.
        assertFalse(entry.has("pin"));
        assertEquals("doc1", title(activity));
    }

    @Test
    public void saveRefusesABlankNameAnEmptyEditorAndAFailedWrite() {
        MainActivity activity = start(true);
        activity.contentInput.setText("text");
        // A name of only spaces counts as blank: a toast appears and the dialog stays open for
        // another try.
        AlertDialog dialog = saveAs(activity, "  ", null);
        assertEquals(activity.getString(R.string.enter_file_name_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.dismiss();
        // A directory already at the target path makes the file write fail, which shows
        // save_failed, keeps the dialog open and leaves the title untitled.
        new File(BtStorage.printDirPath + "folder").mkdir();
        dialog = saveAs(activity, "folder", null);
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.untitled_doc), title(activity));

        dialog.dismiss();
        // With an empty editor Save is refused with the cannot_save toast.
        activity.contentInput.setText("");
        click(activity, R.string.save);
        assertEquals(activity.getString(R.string.cannot_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithPinEncryptsAndAsksForThePinNextTime() throws Exception {
        MainActivity activity = start(true);
        activity.contentInput.setText("secret");
        saveAs(activity, "locked", "1234");
        String stored = BtStorage.readPrintFile("locked");
        // The stored text differs from the plain text, AesCipher with the same PIN turns it back,
        // and the index entry records a pin.
        assertNotEquals("secret", stored.trim());
        assertEquals("secret", new AesCipher().decrypt(stored, "1234"));
        assertTrue(index().getJSONObject("btlocked").has("pin"));

        activity.contentInput.setText("secret 2");
        // Saving a titled, protected document asks for its PIN first; a wrong one shows pin_error,
        // keeps the dialog open and leaves the file as it was.
        click(activity, R.string.save);
        AlertDialog pinDialog = enterPin("9999");
        assertEquals(activity.getString(R.string.pin_error), ShadowToast.getTextOfLatestToast());
        assertTrue(pinDialog.isShowing());
        assertEquals("secret", new AesCipher().decrypt(BtStorage.readPrintFile("locked"), "1234"));

        // The same dialog accepts a second try; with the right PIN it closes and the new text is
        // stored encrypted under that PIN.
        enterPin("1234");
        assertFalse(pinDialog.isShowing());
        assertEquals("secret 2", new AesCipher().decrypt(BtStorage.readPrintFile("locked"), "1234"));

        // Printing a protected document leaves its stored file encrypted under the same PIN.
        click(activity, R.string.print);
        assertEquals("secret 2", new AesCipher().decrypt(BtStorage.readPrintFile("locked"), "1234"));

        // Saving under the same name from a new untitled document without a PIN overwrites it as
        // plain text and drops the pin from the index.
        click(activity, R.string.new_doc);
        activity.contentInput.setText("open text");
        saveAs(activity, "locked", null);
        assertEquals("open text", BtStorage.readPrintFile("locked"));
        assertFalse(index().getJSONObject("btlocked").has("pin"));
    }

    @Test
    public void saveTitledDocumentAgainAfterConfirming() {
        MainActivity activity = start(true);
        activity.contentInput.setText("first");
        saveAs(activity, "notes", null);

        activity.contentInput.setText("second");
        // Save on an already titled plain document shows a confirmation with this message, and its
        // OK overwrites the file.
        click(activity, R.string.save);
        AlertDialog confirm = latestDialog();
        assertEquals("Do you want to save ?", shadowOf(confirm).getMessage().toString());
        positive(confirm);
        assertEquals("second", BtStorage.readPrintFile("notes"));
    }

    @Test
    public void openListsFilesAndLoadsPlainAndProtectedOnes() {
        MainActivity activity = start(true);
        activity.contentInput.setText("plain text");
        saveAs(activity, "plain", null);
        click(activity, R.string.new_doc);
        activity.contentInput.setText("locked text");
        saveAs(activity, "locked", "1234");
        click(activity, R.string.new_doc);

        click(activity, R.string.open);
        ListView list = (ListView) activity.listDialog.findViewById(R.id.file_list_view);
        // One row per saved file; the order is not assumed, so the loop tells the rows apart by
        // name.
        assertEquals(2, list.getAdapter().getCount());
        int plain = -1;
        int locked = -1;
        for (int i = 0; i < 2; i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.fileName);
            // The lock mark is the right-hand compound drawable, index 2 of left, top, right,
            // bottom; only the protected file has one.
            boolean hasLock = name.getCompoundDrawables()[2] != null;
            if (name.getText().toString().equals("plain")) {
                plain = i;
                assertFalse(hasLock);
            } else {
                locked = i;
                assertTrue(hasLock);
            }
        }
        // A plain row loads straight into the editor, sets the title and closes the list dialog.
        list.performItemClick(null, plain, plain);
        idle();
        assertEquals("plain text", editor(activity));
        assertEquals("plain", title(activity));
        assertFalse(activity.listDialog.isShowing());

        click(activity, R.string.open);
        list = (ListView) activity.listDialog.findViewById(R.id.file_list_view);
        // A protected row asks for the PIN, and the text and title load once the right one is
        // entered.
        list.performItemClick(null, locked, locked);
        idle();
        enterPin("1234");
        assertEquals("locked text", editor(activity));
        assertEquals("locked", title(activity));
        assertFalse(activity.listDialog.isShowing());
    }

    @Test
    public void openWithNoSavedFilesSaysSo() {
        MainActivity activity = start(true);
        // With an empty print folder Open shows the no_files_to_open toast.
        click(activity, R.string.open);
        assertEquals(activity.getString(R.string.no_files_to_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteFromTheOpenListRemovesRowEntryAndFile() throws Exception {
        MainActivity activity = start(true);
        activity.contentInput.setText("bye");
        saveAs(activity, "gone", null);
        click(activity, R.string.open);
        ListView list = (ListView) activity.listDialog.findViewById(R.id.file_list_view);
        // The delete button sits inside the row view; its click opens a confirmation whose OK
        // removes the row, the index key and the file itself.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteButton).performClick();
        idle();
        positive(latestDialog());

        assertEquals(0, list.getAdapter().getCount());
        assertFalse(index().has("btgone"));
        assertFalse(new File(BtStorage.printDirPath + "gone").exists());
    }

    @Test
    public void shareSendsTheEditorText() {
        MainActivity activity = start(false);
        activity.contentInput.setText("share me");
        click(activity, R.string.share);
        // Share goes through a chooser intent wrapping an ACTION_SEND with the editor text as
        // EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storagePermissionResultReloadsOrExplainsAndAsksAgain() {
        MainActivity activity = start(false);
        // The app requested storage at start; the test replays answers to that request directly,
        // using request code 1.
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Deleting the index first shows that a fully granted result creates it again.
        new File(BtStorage.listFilePath).delete();
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(1, permissions, new int[]{granted, granted});
        assertTrue(new File(BtStorage.listFilePath).exists());

        // Kept so the test can prove the explanation's OK makes a new request rather than leaving
        // this one as the latest.
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        // One denial among the two permissions is enough to show the explanation dialog.
        activity.onRequestPermissionsResult(1, permissions, new int[]{granted, PackageManager.PERMISSION_DENIED});
        AlertDialog explain = latestDialog();
        assertTrue(explain.isShowing());
        positive(explain);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
    }
}
