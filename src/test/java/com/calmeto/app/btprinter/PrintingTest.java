/*
 * Tests Bluetooth printing end to end against a fake printer: a shadow of BluetoothDevice records
 * each socket the app opens, and the test reads back the bytes written to it. Setup enables the
 * adapter, pairs one device named Printer, queues AsyncTasks on a paused executor and starts
 * MainActivity with storage granted. Tests follow the app's own path: Print or Search, an oops or
 * enable dialog, DeviceListActivity started for a result, the test answering with a picked device,
 * then runTasks to finish the connect and print tasks.
 */
package com.calmeto.app.btprinter;

import static com.calmeto.app.btprinter.AppDriver.click;
import static com.calmeto.app.btprinter.AppDriver.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.app.btprinter.storage.BtStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintingTest.Printer.class)
public class PrintingTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The text the device name view shows once connected: the device name, " : " and its address.
     */
    static final String LABEL = "Printer : " + ADDRESS;

    /** The printer's side: records each socket the app opens, and can refuse connects. */
    @Implements(BluetoothDevice.class)
    public static class Printer extends ShadowBluetoothDevice {
        /**
         * Static so the test can reach what the shadow instance recorded; setUp clears the list
         * and the flag so one test's sockets or refusal do not carry into the next.
         */
        static final List<BluetoothSocket> sockets = new ArrayList<>();
        static boolean refuse;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            // A refused socket gets a connect exception and is closed before the app receives it,
            // so the app's connect attempt fails.
            if (refuse) {
                ((ShadowBluetoothSocket) Shadow.extract(socket)).setConnectException(new IOException("refused"));
                socket.close();
            }
            sockets.add(socket);
            return socket;
        }
    }

    private final PausedExecutorService background = new PausedExecutorService();
    private BluetoothAdapter adapter;
    private MainActivity activity;

    @Before
    public void setUp() {
        Printer.sockets.clear();
        Printer.refuse = false;
        // Tasks the app starts wait here until runTasks, so a test can see the state between
        // starting a task and its result, such as the printing dialog.
        ShadowPausedAsyncTask.overrideExecutor(background);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Printer");
        // A single bonded device makes the printer row 0 in DeviceListActivity.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        activity = AppDriver.start(true);
    }

    private void runTasks() {
        background.runAll();
        idle();
    }

    /**
     * Each socket request to the shadow adds one, so a retry leaves the newest socket last.
     */
    private BluetoothSocket lastSocket() {
        return Printer.sockets.get(Printer.sockets.size() - 1);
    }

    /**
     * Reading consumes the sink, so each call returns only what the app wrote since the previous
     * call.
     */
    private byte[] received() throws IOException {
        InputStream sink = ((ShadowBluetoothSocket) Shadow.extract(lastSocket())).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return bytes;
    }

    private static byte[] bytes(Object... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Strings become their bytes in the platform charset, byte arrays go in as they are, all
        // joined in order.
        for (Object part : parts) out.write(part instanceof String ? ((String) part).getBytes() : (byte[]) part);
        return out.toByteArray();
    }

    /**
     * The style command with mode byte 0; the expected streams show it before the text and again
     * after each tagged span.
     */
    private static final byte[] RESET = {0x1B, 0x21, 0x00};

    /** Picks the paired printer in DeviceListActivity, as a person taps it, and returns its result. */
    private static Intent pickPrinter() {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView devices = list.findViewById(R.id.paired_devices);
        // performItemClick fires the list's click listener for row 0, the bonded printer, which
        // sets the activity's result.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        return shadowOf(list).getResultIntent();
    }

    /** Checks what MainActivity started for a result, and answers it. */
    private Intent answer(int requestCode, int resultCode, Intent result) {
        // Codes seen here: 1 is the device list during a print, 2 enabling Bluetooth before a
        // print, 3 the device list from Search, 4 enabling from Search. After the result is
        // delivered, queued tasks run too, so any connect or print it started is done on return.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
        idle();
        runTasks();
        return started.intent;
    }

    /** With no device chosen: the oops dialog's Yes, then the device list for a print. */
    private void chooseThePrinterForThisPrint() {
        // With no device chosen, Print first shows a dialog titled oops, whose Yes leads to the
        // device list.
        AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.oops), shadowOf(oops).getTitle().toString());
        oops.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent list = answer(1, Activity.RESULT_OK, pickPrinter());
        assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
    }

    /** The view added last to the content: the snackbar, once one shows. */
    private View lastShown() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private String snackbar() {
        // Advancing the main looper one second lets the snackbar's posted show run before its text
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) lastShown().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private void printFirstTime(String text) {
        activity.contentInput.setText(text);
        click(activity, R.string.print);
        chooseThePrinterForThisPrint();
    }

    @Test
    public void printWithNoDeviceChoosesOneAndSendsEscPos() throws IOException {
        printFirstTime("a/#b{ X}b#/");
        // For "a/#b{ X}b#/" the printer gets a reset, "a", the bold mode 0x08, " X" and a closing
        // reset; the tag markers themselves are never sent.
        assertArrayEquals(bytes(RESET, "a", new byte[]{0x1B, 0x21, 0x08}, " X", RESET), received());
        assertEquals(activity.getString(R.string.print_completed) + "..", snackbar());
        // After the first print the device shows as LABEL, and the printed text is saved under the
        // untitled name.
        assertEquals(LABEL, activity.deviceNameText.getText().toString());
        assertEquals("a/#b{ X}b#/", BtStorage.readPrintFile(activity.getString(R.string.untitled_doc)));
    }

    @Test
    public void printAgainUsesTheStoredDeviceAndOpenSocket() throws IOException {
        printFirstTime("one");
        // Drains the first print's bytes so the next read holds only the second.
        received();
        activity.contentInput.setText("two");
        click(activity, R.string.print);
        // With a device stored, Print goes straight to the printing dialog while PrintTask waits
        // in the paused executor.
        assertEquals(activity.getString(R.string.printing) + "...",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        runTasks();
        // No device list is started and no second socket is made, so the first socket carries the
        // second print.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, Printer.sockets.size());
        assertArrayEquals(bytes(RESET, "two"), received());
    }

    @Test
    public void printWithPreviewPrintsFromThePreviewsPrintButton() throws IOException {
        activity.contentInput.setText("shown first");
        ((CheckBox) activity.findViewById(R.id.previewCheck)).setChecked(true);
        click(activity, R.string.print);
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.print_preview_text), shadowOf(preview).getTitle().toString());
        preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        chooseThePrinterForThisPrint();
        assertArrayEquals(bytes(RESET, "shown first"), received());
    }

    @Test
    public void testPrintSendsTheSampleText() throws IOException {
        // Test sends a built-in sample starting with a pangram line; only its start and end are
        // checked.
        click(activity, R.string.test);
        chooseThePrinterForThisPrint();
        String sent = new String(received());
        assertTrue(sent, sent.startsWith(new String(RESET) + "The quick brown fox jumped over the lazy dogs.\n"));
        assertTrue(sent, sent.endsWith("\u00fd\u00fe\u00ff "));
    }

    @Test
    public void bluetoothOffAsksToEnableThenContinuesOrGivesUp() {
        // With Bluetooth off, Print asks to enable it; on OK the app goes on to the device list
        // even though the shadow adapter stays disabled.
        shadowOf(adapter).setEnabled(false);
        activity.contentInput.setText("x");
        click(activity, R.string.print);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, answer(2, Activity.RESULT_OK, null).getAction());
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Search with Bluetooth off asks to enable under code 4, then opens the device list under
        // code 3.
        click(activity, R.string.search);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, answer(4, Activity.RESULT_OK, null).getAction());
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // A cancelled enable request ends with the no_bluetooth_connection toast.
        click(activity, R.string.search);
        answer(4, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.no_bluetooth_connection), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper until the snackbar says text, waiting at most 10 s for AsyncTask's own thread. */
    private void awaitSnackbar(int text) throws InterruptedException {
        String expected = activity.getString(text) + "..";
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView bar = lastShown().findViewById(com.google.android.material.R.id.snackbar_text);
            if (bar != null && expected.equals(bar.getText().toString())) return;
            assertTrue("no snackbar " + expected, System.currentTimeMillis() < end);
        }
    }

    @Test
    public void connectFailureOffersRetryThatConnectsToTheSameDevice() throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(null); // ConnectTask runs on AsyncTask's own thread, as in the app
        // A refused first connect leaves the device name at the none string.
        Printer.refuse = true;
        click(activity, R.string.search);
        answer(3, Activity.RESULT_OK, pickPrinter());
        awaitSnackbar(R.string.connection_failed);
        assertEquals(activity.getString(R.string.none), activity.deviceNameText.getText().toString());

        // Cleared before Retry so the new socket connects; the snackbar's Retry reconnects to the
        // same device, ending with LABEL shown.
        Printer.refuse = false;
        TextView retry = lastShown().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.retry), retry.getText().toString());
        retry.performClick();
        awaitSnackbar(R.string.device_connected);
        assertTrue(lastSocket().isConnected());
        assertEquals(LABEL, activity.deviceNameText.getText().toString());
    }

    @Test
    public void disconnectClosesTheSocketAndForgetsTheDevice() {
        printFirstTime("x");
        // A connected device shows the disconnect button; Disconnect closes the socket and clears
        // the name, so the next Print asks for a device again.
        assertEquals(View.VISIBLE, activity.clearDeviceButton.getVisibility());
        click(activity, R.string.disconnect);
        assertFalse(lastSocket().isConnected());
        assertEquals(activity.getString(R.string.none), activity.deviceNameText.getText().toString());

        click(activity, R.string.print);
        assertEquals(activity.getString(R.string.oops),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void printFailureOffersOkRetryAndChangeDevice() throws IOException {
        printFirstTime("x");
        ((ShadowBluetoothSocket) Shadow.extract(lastSocket())).getOutputStreamSink().close();
        click(activity, R.string.print);
        runTasks();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ok), failed.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(activity.getString(R.string.retry), failed.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals(activity.getString(R.string.change_device), failed.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        // Change device starts the device list under request code 1, as choosing a device for a
        // print does.
        failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, list.requestCode);
        assertEquals(DeviceListActivity.class.getName(), list.intent.getComponent().getClassName());
    }

    @Test
    public void deviceListShowsPairedDevicesOrNonePaired() {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView devices = list.findViewById(R.id.paired_devices);
        // Rows read name, newline, address; picking one returns the address as the DeviceAddress
        // extra.
        assertEquals("Printer\n" + ADDRESS, devices.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, list.findViewById(R.id.title_paired_devices).getVisibility());
        assertEquals(ADDRESS, pickPrinter().getStringExtra("DeviceAddress"));

        // With nothing bonded the list holds one "None Paired" row and the paired title is hidden.
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        devices = list.findViewById(R.id.paired_devices);
        assertEquals("None Paired", devices.getAdapter().getItem(0));
        assertEquals(View.GONE, list.findViewById(R.id.title_paired_devices).getVisibility());
    }

    @Test
    public void escPosStylesCombineAndEachTagMapsToItsCommand() {
        // Styles combine in one mode byte: bold 0x08 and width 0x20 from the table below give
        // 0x28, the command's third byte.
        assertEquals(0x28, new MainActivity.EscPosBuilder().setBold().setWidth().getBytes()[2]);
        String letters = "bsuwh";
        byte[] modes = {0x08, 0x01, (byte) 0x80, 0x20, 0x10};
        for (int i = 0; i < modes.length; i++) {
            char c = letters.charAt(i);
            // buildPrintData reads textToPrint directly; for one tagged span the style command is
            // the third entry, the span's text " T" the fourth and a reset the fifth.
            activity.textToPrint = "/#" + c + "{ T}" + c + "#/";
            List<byte[]> data = activity.buildPrintData();
            assertArrayEquals(new byte[]{0x1B, 0x21, modes[i]}, data.get(2));
            assertEquals(" T", new String(data.get(3)));
            assertArrayEquals(RESET, data.get(4));
        }
    }

    @Test
    public void firstBackPressWarnsAndTheFlagClearsAfterTwoSeconds() {
        // The first Back only warns and sets exitPending; two seconds of main-looper time clear it
        // again.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.click_again_for_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.exitPending);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(activity.exitPending);
    }
}
