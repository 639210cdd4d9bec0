/*
 * Runs a Bluetooth text printer app on one screen. It has an editor whose inline tags become
 * printer mode bytes, files saved as plain or pin-encrypted text with a JSON index, and printing
 * over an RFCOMM socket from background tasks. The chosen device is shared through the "BTDEVICE"
 * preference, where the string "NULL" means none. The socket, remoteDevice and progressDialog
 * fields are shared by PrintTask, ConnectTask and the connect and close handlers. Request codes 1
 * to 4 tie checkBluetooth and openDeviceList to onActivityResult, which resumes the connect or
 * print flow. The pinProtected and savedPin fields, set by saveFile and the open flow, decide
 * whether onSave and onPrint go through the pin dialog.
 */
package com.calmeto.app.btprinter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import lib.app.startup.AppInitializer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calmeto.app.btprinter.ui.FileListAdapter;
import com.calmeto.app.btprinter.model.FileInfo;
import com.calmeto.app.btprinter.storage.AesCipher;
import com.calmeto.app.btprinter.storage.BtStorage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Set once in onCreate and used only by logEvent.
     */
    private FirebaseAnalytics analytics;
    // Require external storage permission for write, read and open files
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Computed when the class loads, and loadConfig builds its hidden config folders under this
     * root.
     */
    static String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Set by the language picker just before it writes the init file. onCreate reads the language
     * from that file, not from this field.
     */
    static String language = "en";

    /**
     * One socket is shared by ConnectTask, PrintTask, onCloseConnection and onBackPressed.
     * PrintTask reuses it while it is still connected and makes a new one otherwise.
     */
    private BluetoothSocket socket;
    /**
     * Both tasks pass this service UUID when they create the insecure RFCOMM socket.
     */
    private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    BluetoothDevice remoteDevice;
    BluetoothAdapter bluetoothAdapter;
    ListView fileListView;
    Dialog listDialog;

    // Member Fields for UI
    TextView deviceNameText;
    TextView documentTitleText;
    EditText contentInput;


    EditText fileNameInput;
    EditText pinInput;
    CheckBox pinCheckBox;
    CheckBox previewCheckBox;
    Button clearDeviceButton;
    /**
     * Copied from the "BTDEVICE" preference by printText and checkBluetooth. The literal "NULL"
     * there means no device has been chosen.
     */
    String deviceAddress;    // MAC Address
    SharedPreferences preferences;
    /**
     * Written by printText on the main thread and read by buildPrintData inside PrintTask's
     * background work, so it must be set before the task starts.
     */
    String textToPrint;

    /**
     * The dialog the user sees while connecting or printing. It is separate from the unused
     * private progressDialog fields inside the two tasks.
     */
    ProgressDialog progressDialog;

    private AdView bannerAdView;
    private AdView footerAdView;
    InterstitialAd interstitialAd;
    /**
     * Shared by onAdd and PrintTask's success path. Each of them tests the value before
     * incrementing it, with its own modulus.
     */
    int adCounter = 0;


    LinearLayout pinLayout;
    /**
     * Holds the pin in its fixed-key encrypted form, as stored in the file index, so showPinDialog
     * can compare it with an entered pin encrypted the same way.
     */
    String savedPin;


    Context context = this;
    Activity activity = this;
    /**
     * When true, onSave asks for the pin and onPrint skips its plain-text write, so an encrypted
     * file is not overwritten with plain text.
     */
    boolean pinProtected = false;

    // Handler whose callback consumes every message
    private final Handler handler = new Handler(new MessageCallback());


    /**
     * Set by the first back press and cleared 2000 ms later by a delayed runnable. Only a press
     * inside that window exits.
     */
    boolean exitPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.init(this);
        analytics = FirebaseAnalytics.getInstance(this);

        //Load configurations
        JSONObject configObject = loadConfig();
        try {
            // The locale is applied before setContentView, so the layout inflates its strings in
            // the saved language. Any failure is only logged and leaves the device language.
            if (configObject.has("lang")) {
                String lang = configObject.getString("lang");
                Locale myLocale = new Locale(lang);
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_main);

        //Register ads
        MobileAds.initialize(context, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        bannerAdView = findViewById(R.id.adView);
        footerAdView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        footerAdView.loadAd(adRequest);
        // Every launch resets the chosen device to "NULL". A device picked in an earlier run is
        // therefore never reused, and the first print asks the user to connect.
        preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("BTDEVICE", "NULL");
        editor.apply();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Once the interstitial is closed a new one is requested, so a later isLoaded check can
        // succeed again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Assign views
        deviceNameText = findViewById(R.id.deviceName);
        documentTitleText = findViewById(R.id.documentTitle);
        contentInput = findViewById(R.id.textContainer);

        previewCheckBox = findViewById(R.id.previewCheck);
        clearDeviceButton = findViewById(R.id.clearDevice);

        // This is null on hardware without Bluetooth, and checkBluetooth guards against that case.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Ask for storage access
        requestStoragePermission(this);


    }

    /**
     * Show the list of Bluetooth devices
     *
     * @param mode 1 to connect, otherwise to print
     */
    private void openDeviceList(int mode) {
        Intent intent = new Intent(this, DeviceListActivity.class);
        // Mode 1 maps to request code 3, which means connect; any other mode maps to 1, which
        // means print. For example, openDeviceList(2) starts the list with code 1, and its OK
        // result reaches handleDeviceResult(data, 2), which starts PrintTask.
        int requestCode = 3;
        if (mode != 1) {
            requestCode = 1;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Exit the application on a second back press
     */
    @Override
    public void onBackPressed() {
        // On the second press the socket is closed (any error is only logged), the activity
        // finishes, a loaded interstitial is shown, the home screen is started and the process
        // exits.
        if (exitPending) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onBackPressed();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
            System.exit(0);
        }
        exitPending = true;
        Toast.makeText(getApplicationContext(), getString(R.string.click_again_for_exit), Toast.LENGTH_LONG).show();

        // The Handler runs the reset on the main thread after 2000 ms, so a press after that
        // counts as a first press again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);


    }

    /**
     * Builds one three-byte printer command. The first two bytes are fixed and the third is a bit
     * mask that starts at zero. Each setter ORs in one bit and returns the builder, so calls
     * combine: setBold then setSmall leaves 0x09 in the last byte.
     */
    public static class EscPosBuilder {
        private byte[] commandBytes = new byte[3];
        EscPosBuilder(){
            commandBytes[0] = 0x1B;
            commandBytes[1] = 0x21;
            commandBytes[2] = 0x00;
        }
        public EscPosBuilder setBold(){ commandBytes[2] = (byte)(commandBytes[2] | 0x08); return this;}
        public EscPosBuilder setSmall(){ commandBytes[2] = (byte)(commandBytes[2] | 0x01); return this;}
        public EscPosBuilder setUnderline(){
            commandBytes[2] = (byte)(commandBytes[2] | 0x80); return this;
        }
        public EscPosBuilder setWidth(){
            commandBytes[2] = (byte)(commandBytes[2] | 0x20); return this;
        }
        public EscPosBuilder setHeight(){
            commandBytes[2] = (byte)(commandBytes[2] | 0x10); return this;
        }

        /**
         * Returns the builder's own array. buildPrintData creates a fresh builder for every tagged
         * part, so no two list entries share one array.
         */
        public byte[] getBytes(){
            return commandBytes;
        }
        /**
         * Always returns a new array with a zero mode byte and ignores this builder's bits, which
         * lets callers use a throwaway builder just to get it.
         */
        public byte[] reset() {
            return new byte[]{0x1B, 0x21, 0x00};
        }
    }

    /**
     * Turns textToPrint into the ordered byte chunks that PrintTask writes. The text is split on
     * "/#", the opening prefix that insertFormatTag writes. A part starting with one of the five
     * format letters and "{" gets its mode command, its text with both tags removed, and a reset.
     * Example: "A /#b{ Hi}b#/" splits into "A " and "b{ Hi}b#/", which gives reset, "A ", the bold
     * command, " Hi" and reset.
     */
    public ArrayList<byte[]> buildPrintData(){
        String parts[] = textToPrint.split("/#");
        ArrayList<byte[]> tosendPrinter = new ArrayList<>();
        // The list opens with a reset, so printing always starts from a zero mode byte.
        tosendPrinter.add(new EscPosBuilder().reset());
        for (String part : parts) {
            if (part.startsWith("b{")) {
                // replace removes every occurrence of the tag text in the part, not only the
                // leading one.
                String content = part.replace("b{", "").replace("}b#/", "");
                EscPosBuilder escBuilder = new EscPosBuilder();
                escBuilder.setBold();
                tosendPrinter.add(escBuilder.getBytes());
                // getBytes without an argument encodes with the platform's default charset.
                tosendPrinter.add(content.getBytes());
                tosendPrinter.add(new EscPosBuilder().reset());
            } else if (part.startsWith("s{")) {
                String content = part.replace("s{", "").replace("}s#/", "");
                EscPosBuilder escBuilder = new EscPosBuilder();
                escBuilder.setSmall();
                tosendPrinter.add(escBuilder.getBytes());
                tosendPrinter.add(content.getBytes());
                tosendPrinter.add(new EscPosBuilder().reset());
            } else if (part.startsWith("u{")) {
                String content = part.replace("u{", "").replace("}u#/", "");
                EscPosBuilder escBuilder = new EscPosBuilder();
                escBuilder.setUnderline();
                tosendPrinter.add(escBuilder.getBytes());
                tosendPrinter.add(content.getBytes());
                tosendPrinter.add(new EscPosBuilder().reset());
            } else if (part.startsWith("w{")) {
                String content = part.replace("w{", "").replace("}w#/", "");
                EscPosBuilder escBuilder = new EscPosBuilder();
                escBuilder.setWidth();
                tosendPrinter.add(escBuilder.getBytes());
                tosendPrinter.add(content.getBytes());
                tosendPrinter.add(new EscPosBuilder().reset());
            } else if (part.startsWith("h{")) {
                String content = part.replace("h{", "").replace("}h#/", "");
                EscPosBuilder escBuilder = new EscPosBuilder();
                escBuilder.setHeight();
                tosendPrinter.add(escBuilder.getBytes());
                tosendPrinter.add(content.getBytes());
                tosendPrinter.add(new EscPosBuilder().reset());
            } else {
                // Untagged parts, including any text before the first "/#", are sent as they are,
                // with no mode change.
                tosendPrinter.add(part.getBytes());
            }
        }
        return tosendPrinter;
    }
    /**
     * Handle the results of the device list and Bluetooth enable requests
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3 and 1 come back from the device list (connect or print), and codes 4 and 2 come
        // back from the enable-Bluetooth prompt that checkBluetooth starts. A cancelled device
        // list leaves the stored device unchanged.
        switch (requestCode) {
            case 3: //Connect to the device
                if (resultCode == Activity.RESULT_OK) {
                    handleDeviceResult(data, 1);
                }
                break;
            case 1: //print Text
                if (resultCode == Activity.RESULT_OK) {
                    handleDeviceResult(data, 2);
                }
                break;

            case 4: // Bluetooth enabled for connecting
                // When Bluetooth is now on, the matching flow resumes by opening the device list
                // in connect mode.
                if (resultCode == Activity.RESULT_OK)
                    openDeviceList(1);
                else
                    Toast.makeText(context, getString(R.string.no_bluetooth_connection), Toast.LENGTH_SHORT).show();
                break;

            case 2: // Bluetooth enabled for printing
                // Same as code 4, but the device list is reopened in print mode, so a chosen
                // device prints right away.
                if (resultCode == Activity.RESULT_OK)
                    openDeviceList(2);
                else
                    Toast.makeText(context, getString(R.string.no_bluetooth_connection), Toast.LENGTH_SHORT).show();

                break;
        }
    }

    /**
     * Stores the chosen address in "BTDEVICE" so that later printText calls go straight to
     * PrintTask. Both tasks receive the "name : address" label, and it appears in deviceNameText
     * once the task finishes. printMode 1 connects and 2 prints.
     */
    private void handleDeviceResult(Intent data, int printMode) {
        // The address is read from the result extras under "DeviceAddress"; getExtras must not be
        // null here.
        String address = data.getExtras().getString("DeviceAddress");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("BTDEVICE", address);
        editor.apply();
        remoteDevice = bluetoothAdapter.getRemoteDevice(address);
        String deviceName = remoteDevice.getName();
        String deviceLabel = deviceName + " : " + address;

        // Showing the clear button lets the user drop the device again through onCloseConnection.
        clearDeviceButton.setVisibility(View.VISIBLE);

        // The dialog is shown before the task starts: a connect that fails at once dismisses it
        // from the task's own thread, so the field must be set by then.
        if (printMode == 1) {
            progressDialog = ProgressDialog.show(context, getString(R.string.connecting),
                    deviceName + " : " + address, true, true);
            new ConnectTask().execute(deviceLabel);

        } else if (printMode == 2) {
            // No dialog is shown here, because PrintTask shows the shared one in its own
            // onPreExecute.
            new PrintTask().execute(deviceLabel);
        }
    }

    /**
     * Checks only the write permission; the read permission that requestStoragePermission also
     * asks for is not checked.
     */
    public static boolean hasStoragePermission(Activity activity) {
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Request external storage permission for write and read
     * @param activity
     */
    public static void requestStoragePermission(Activity activity) {
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Asks for both permissions with request code 1. onRequestPermissionsResult does not look
        // at the code.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }


    /**
     * A non-null fileName pre-fills the name box and is passed to saveFile as titled, which makes
     * saveFile create the file first if it is missing. The OK listener is attached in onShow
     * rather than on the builder, so the dialog stays open when saveFile returns false for a blank
     * name or throws.
     */
    public void showSaveDialog(final String fileName) {
        final boolean titled = fileName != null;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.save_file, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        // These shared fields are reassigned each time the dialog opens, and the click handler
        // reads the current ones. showPinDialog also reassigns pinInput.
        fileNameInput = dialogView.findViewById(R.id.fileNameInput);
        pinInput = dialogView.findViewById(R.id.pinBox);
        pinCheckBox = dialogView.findViewById(R.id.pinCheckBox);
        pinLayout = dialogView.findViewById(R.id.pinLayout);


        if (titled)
            fileNameInput.setText(fileName);
        // The pin field is shown only while the box is ticked; unticking it also makes the save
        // ignore the typed pin.
        pinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    pinLayout.setVisibility(View.VISIBLE);
                else
                    pinLayout.setVisibility(View.GONE);

            }
        });

        dialog.setCancelable(false)
                .setView(dialogView)
                .setPositiveButton(getString(R.string.ok), null);
        dialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();

                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button btn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // An unticked box gives a null pin and a plain save. A ticked box with
                            // an empty field still passes an empty string, which encrypts the
                            // content.
                            String pin = pinCheckBox.isChecked() ? pinInput.getText().toString() : null;
                            if (saveFile(fileNameInput.getText().toString(), titled, pin)) {
                                logEvent("Save", "Save With Name", "Document");
                                dialog.dismiss();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });

        alertDialog.show();

        // The width is set after show, because the window's layout is only final once the dialog
        // is showing, so the dialog spans the screen.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * An empty key becomes the standard item-name parameter and an empty event becomes the
     * standard select-content event. For example, logEvent("", "Preview", "") logs select_content
     * with the item name "Preview".
     */
    public void logEvent(String key, String item_name, String event) {
        Bundle params = new Bundle();
        if (key.equals("")) key = FirebaseAnalytics.Param.ITEM_NAME;
        params.putString(key, item_name);
        if (event.equals("")) event = FirebaseAnalytics.Event.SELECT_CONTENT;
        analytics.logEvent(event, params);
    }

    /**
     * pin is the encrypted pin from the index or from savedPin. The entered pin is checked by
     * encrypting it with the same fixed key and comparing the strings, which works only if encrypt
     * gives the same text for the same input. In save mode the current content is saved again
     * under that pin; in open mode the file is decrypted into the editor.
     */
    public void showPinDialog(final String pin, final String fileName, final boolean saveMode) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.enter_pin, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        // This overwrites the pinInput field that showSaveDialog also uses, so the click handler
        // below reads this dialog's box.
        pinInput = dialogView.findViewById(R.id.pinBox1);
        dialog.setCancelable(false).setView(dialogView);
        dialog.setPositiveButton(saveMode ? getString(R.string.save) : getString(R.string.open), null);
        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button btn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String enteredPin = pinInput.getText().toString();
                            // A mismatch only shows a toast and leaves the dialog open for another
                            // try.
                            if (new AesCipher().encrypt(enteredPin, "PIN_KEY_PLACEHOLDER").equals(pin)) {
                                if (saveMode)
                                    saveFile(fileName, false, enteredPin);
                                else {
                                    // Open the protected file with the entered pin
                                    String content = BtStorage.readFile(BtStorage.printDirPath + fileName);
                                    contentInput.setText(new AesCipher().decrypt(content, enteredPin));
                                    documentTitleText.setText(fileName);
                                    pinProtected = true;
                                    // The stored encrypted pin is kept, so the next onSave can ask
                                    // for it again and compare like with like.
                                    savedPin = pin;
                                    // Open mode is reached only from onOpen's list, which has set
                                    // listDialog before any item can be tapped.
                                    listDialog.dismiss();
                                }
                                dialog.dismiss();
                            } else
                                Toast.makeText(context, getString(R.string.pin_error), Toast.LENGTH_SHORT).show();


                        } catch (Exception e) {
                            e.printStackTrace();
                            // A decrypt or file error lands here, and the message matches whether
                            // the user was saving or opening.
                            Toast.makeText(context, getString(saveMode ? R.string.save_failed : R.string.open_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });

        alertDialog.show();
    }

    public void onTest(View view) {
        // A fixed sample text goes through printText, so it needs a chosen device just like a
        // normal print.
        printText("The quick brown fox jumped over the lazy dogs.\n" +
            "1234567890!@#$%^&*()[]{}-=_+;:'\",.<>/?`~\\| \n" +
            " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_\n" +
            "`abcdefghijklmnopqrstuvwxyz{|}~\u001f\u20ac\u001f\u201a\u0192\u201e\u2026\u2020\u2021\u02c6\u2030\u0160\u2039\u0152\u001f\u017d\u001f\u001f\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u02dc\u2122\u0161\u203a\u0153\u001f\u017e\u0178" +
            " \u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00a8\u00a9\u00aa\u00ab\u00ac-\u00ae\u00af\u00b0\u00b1\u00b2\u00b3\u00b4\u00b5\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf\n" +
            "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00de\u00df\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f7\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00fe\u00ff ");
        logEvent("", "Test Print", FirebaseAnalytics.Event.SELECT_CONTENT);
    }

    public void onPrint(View view) {
        String content = contentInput.getText().toString();
        // With preview ticked nothing prints yet; the preview dialog's Print button later calls
        // printText(null), which reads the editor again.
        if (previewCheckBox.isChecked())
            showPreview(true);
        else {
            printText(content);
            String docName = documentTitleText.getText().toString();
            // Without preview, the printed text is also saved under the current title, unless the
            // document is protected: only its pin dialog writes it, encrypted.
            if (!pinProtected) {
                try {
                    // The text is written under whatever the title shows, which may still be the
                    // untitled label. A write error is only logged and does not stop the print.
                    BtStorage.writePrintFile(docName, content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Shares the raw editor text, with the format tags left in, as plain text through the system
     * chooser.
     */
    public void onShare(View view) {
        logEvent("", "Share", FirebaseAnalytics.Event.SELECT_CONTENT);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.print_content));
        sendIntent.putExtra(Intent.EXTRA_TEXT, contentInput.getText().toString());
        startActivity(Intent.createChooser(sendIntent, getString(R.string.bt_share)));

    }

    public void onClear(View view) {
        contentInput.setText("");
        logEvent("key_name", "Clear", "Formatter");
    }

    /**
     * Hides the clear button, closes the socket and resets "BTDEVICE" to "NULL", so the next print
     * asks for a device again. If close throws IOException, the later steps are skipped, and the
     * preference and remoteDevice keep their values.
     */
    public void onCloseConnection(View view) {
        try {
            clearDeviceButton.setVisibility(View.INVISIBLE);
            socket.close();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("BTDEVICE", "NULL");
            editor.apply();
            remoteDevice = null;
            deviceNameText.setText(getString(R.string.none));
            logEvent("", "Connection closed", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onSearch(View view) {
        // Mode 1 is the connect flow; with Bluetooth on and no stored device it opens the device
        // list with request code 3.
        checkBluetooth(1);
        logEvent("", "Search Device", "");

    }

    /**
     * Insert the tags for formatting contents
     *
     * @param tag text to insert, or the format letter when wrapping
     * @param singleTag true to wrap the format letter in open and close tags
     */
    public void insertFormatTag(String tag, boolean singleTag) {
        // With singleTag, "b" becomes the opening "/#b{ " inserted at the cursor and the closing
        // "}b#/" appended to the end of the text. Example: with "abc" and the cursor at 1, the
        // result is "a/#b{ bc}b#/" and the cursor moves to 6, just after the opening tag. Plain
        // text such as a newline is inserted as it is.
        String content = contentInput.getText().toString();

        String closeTag = "";

        if (singleTag) {
            closeTag = tag;
            tag = "/#" + tag + "{ ";
        }
        int startPosition = 0;
        // getSelectionStart returns -1 when the field has no cursor, and then the text is inserted
        // at the start.
        if (contentInput.getSelectionStart() >= 0)
            startPosition = contentInput.getSelectionStart();
        StringBuilder tempStr = new StringBuilder(content);
        tempStr.insert(startPosition, tag);
        // setText moves the cursor, which is why the selection is set again afterwards.
        contentInput.setText(tempStr.toString());
        if (singleTag)
        {
            // The closing tag always goes at the very end, so the tagged span runs from the cursor
            // to the end of the text.
            contentInput.append("}" + closeTag + "#/");
        }
        contentInput.setSelection(startPosition + tag.length());
    }

    public void onBold(View view) {

        insertFormatTag("b", true);
        logEvent("key_name", "Bold", "Formatter");
    }

    public void onSmall(View view) {
        insertFormatTag("s", true);
        logEvent("key_name", "Small", "Formatter");
    }

    public void onUnderline(View view) {
        insertFormatTag("u", true);
        logEvent("key_name", "Underline", "Formatter");
    }

    public void onWidth(View view) {
        insertFormatTag("w", true);
        logEvent("key_name", "Width", "Formatter");
    }

    public void onHeight(View view) {
        insertFormatTag("h", true);
        logEvent("key_name", "Height", "Formatter");
    }

    public void onLine(View view) {
        // Inserts a row of dashes at the cursor as plain text, with no closing tag.
        insertFormatTag("----------", false);
        logEvent("key_name", "line", "Formatter");
    }

    public void onNewLine(View view) {
        insertFormatTag("\n", false);
        logEvent("key_name", "NewLine", "Formatter");
    }

    public void onTabSpace(View view) {
        insertFormatTag("        ", false);
        logEvent("key_name", "Tab", "Formatter");

    }

    public void onHorizlLine(View view) {
        // Eight newlines are inserted, which feed blank lines through the printer.
        insertFormatTag("\n\n\n\n\n\n\n\n", false);
        logEvent("key_name", "HorizLline", "Formatter");
    }

    /**
     * Print the given text, or the editor content when null
     * @param text
     */
    public void printText(String text) {
        // A null text means the editor content, which is what the preview's Print button passes.
        // Both tasks read the device from remoteDevice and the content from textToPrint.
        textToPrint = (text == null)? contentInput.getText().toString(): text;
        deviceAddress = preferences.getString("BTDEVICE", "");

        // "NULL" means no device is stored. Yes starts checkBluetooth in print mode, which can
        // enable Bluetooth, open the device list and print right away.
        if (deviceAddress.equals("NULL"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.oops));
            builder.setMessage(getString(R.string.device_connect_msg)).setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            checkBluetooth(2);
                        }})
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });

            AlertDialog deviceAlert = builder.create();
            deviceAlert.show();
        }
        else {
            logEvent("", "Print", "");

            // The device is rebuilt from the stored address each time, and the label shown in
            // deviceNameText goes to the task.
            remoteDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
            new PrintTask().execute(deviceNameText.getText().toString());
        }
    }

    /**
     * printMode 1 connects and 2 prints. With Bluetooth off, the enable request uses code 4 for
     * connect or 2 for print, and onActivityResult continues from there. With a device already
     * stored, only print mode starts a task; otherwise the device list opens with code 3 or 1.
     */
    public void checkBluetooth(int printMode) {

        if (bluetoothAdapter == null) {
            Toast.makeText(context, getString(R.string.no_bt_device_found), Toast.LENGTH_SHORT).show();
            return;
        }
        // The preferences are read again here, so the stored address is current.
        preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        deviceAddress = preferences.getString("BTDEVICE", "");

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            int brequest = 2;
            if (printMode == 1)
                brequest = 4;
            startActivityForResult(enableBtIntent, brequest);

        } else if (!deviceAddress.equals("NULL")) {

            remoteDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
            if (printMode == 2) {
                new PrintTask().execute();
            }

        } else {
            Intent intent = new Intent(context, DeviceListActivity.class);
            int requestCode = 3;
            if (printMode != 1)
                requestCode = 1;

            startActivityForResult(intent, requestCode);

        }

    }

    /**
     * A blank name shows a toast and returns false. Otherwise the index at listFilePath gets an
     * entry under "bt" plus the name, holding the name, the date and, when a pin is given, the pin
     * encrypted with the fixed key. Then the content is written, encrypted with the plain pin or
     * as plain text. Any exception goes to the caller, which shows a save-failed toast.
     */
    public boolean saveFile(String fileName, boolean createIfMissing, String pinString) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (fileName.trim().length() > 0) {

            String str = "";
            boolean pinFile = false;

            if (createIfMissing) {
                // With createIfMissing, an empty file is created before the index and content are
                // written.
                File scanFile = new File(BtStorage.printDirPath + fileName);
                if (!scanFile.exists()) {
                    scanFile.createNewFile();
                }
            }
            if (pinString != null) {
                pinFile = true;
            }

            String fileInfo;
            fileInfo = BtStorage.readFile(BtStorage.listFilePath);
            JSONObject files;
            fileInfo = fileInfo.trim();
            // An empty index, or one that trims to "{}", starts a new JSON object with only this
            // file.
            if (fileInfo == null || fileInfo.equals("") || fileInfo.equals("{}")) {
                files = new JSONObject();
                JSONObject fileDetail = new JSONObject();
                fileDetail.put("fileName", fileName);
                fileDetail.put("fileDate", new Date().toString());
                //Add pin
                if (pinFile)
                    fileDetail.put("pin", new AesCipher().encrypt(pinString, "PIN_KEY_PLACEHOLDER"));

                // Keys are "bt" plus the name, so "notes" is stored as "btnotes", and saving the
                // same name again updates that entry instead of adding one.
                files.put("bt" + fileName, fileDetail);
                BtStorage.writeFile(BtStorage.listFilePath, files.toString());
            } else {
                files = new JSONObject(fileInfo);
                // An existing entry gets a new date and, when a pin is given, a new pin. Without a
                // pin its old pin goes, as the content is then written plain.
                if (files.has("bt" + fileName)) {
                    JSONObject fileDetail = files.optJSONObject("bt" + fileName);
                    fileDetail.put("fileDate", new Date());
                    if (pinFile)
                        fileDetail.put("pin", new AesCipher().encrypt(pinString, "PIN_KEY_PLACEHOLDER"));
                    else
                        fileDetail.remove("pin");
                } else

                {
                    JSONObject fileDetail = new JSONObject();
                    fileDetail.put("fileName", fileName);
                    fileDetail.put("fileDate", new Date().toString());
                    //Add pin
                    if (pinFile)
                        fileDetail.put("pin", new AesCipher().encrypt(pinString, "PIN_KEY_PLACEHOLDER"));

                    files.put("bt" + fileName, fileDetail);
                }
                BtStorage.writeFile(BtStorage.listFilePath, files.toString());
            }
            // With a pin, the content is encrypted with the plain pin, and pinProtected makes the
            // next onSave ask for the pin.
            if (pinFile) {
                str = new AesCipher().encrypt(contentInput.getText().toString(), pinString);
                BtStorage.writePrintFile(fileName, str);

                pinProtected = true;
                // savedPin gets the same fixed-key encrypted form as the index entry, so later pin
                // checks compare like with like.
                savedPin = new AesCipher().encrypt(pinString, "PIN_KEY_PLACEHOLDER");
            } else {
                str = contentInput.getText().toString();
                BtStorage.writePrintFile(fileName, str);
                pinProtected = false;
            }
            // The title then names the saved file, so the next onSave on this document skips the
            // name dialog.
            documentTitleText.setText(fileName);

            return true;

        } else {
            Toast.makeText(context, getString(R.string.enter_file_name_error), Toast.LENGTH_LONG).show();

        }
        return false;
    }

    /**
     * Without permission it only asks for it. Otherwise each index entry becomes a FileInfo in
     * key-iteration order and is shown in a list dialog. Tapping a protected entry opens the pin
     * dialog; tapping any other entry loads its plain text into the editor.
     */
    public void onOpen(View view) throws JSONException {
        if (hasStoragePermission(this)) {
            String fileInfo;
            fileInfo = BtStorage.readFile(BtStorage.listFilePath);

            JSONObject files;
            fileInfo = fileInfo.trim();
            // An empty index, or one that trims to "{}", means nothing has been saved yet.
            if (fileInfo == null || fileInfo.equals("") || fileInfo.equals("{}")) {
                Toast.makeText(context, getString(R.string.no_files_to_open), Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
                files = new JSONObject(fileInfo);
                Iterator<String> keys = files.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject value = files.optJSONObject(key);
                    // An entry missing "fileName" or "fileDate" makes getString throw
                    // JSONException, which leaves onOpen before the dialog is built. The pin stays
                    // in its encrypted form for showPinDialog.
                    FileInfo fileInfoOb = new FileInfo(value.getString("fileName"), value.getString("fileDate"), value.has("pin") ? value.getString("pin") : null);
                    fileList.add(fileInfoOb);
                }


                View dialogView = LayoutInflater.from(context).inflate(R.layout.show_files, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.DialogThemeforlist);
                fileListView = dialogView.findViewById(R.id.file_list_view);
                dialog.setView(dialogView);
                dialog.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();

                    }
                });
                AlertDialog alertDialog = dialog.create();

                alertDialog.show();
                // Kept in a field so showPinDialog can close the list after a protected file is
                // opened.
                listDialog = alertDialog;
                fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The position indexes fileList, the same list given to the adapter, so
                        // the order matches.
                        FileInfo fileInfo = fileList.get(i);
                        if (fileInfo.getPin() != null)
                            showPinDialog(fileInfo.getPin(), fileInfo.getFileName(), false);
                        else {
                            contentInput.setText(BtStorage.readFile(BtStorage.printDirPath + fileInfo.getFileName()));
                            documentTitleText.setText(fileInfo.getFileName());
                            // A plain file clears the protected state, so onSave and onPrint write
                            // plain text again.
                            pinProtected = false;
                            alertDialog.dismiss();
                        }

                    }

                });

                // Set after show so the list dialog spans the screen width.
                alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                FileListAdapter filesAdapter = new FileListAdapter(context, fileList);
                fileListView.setAdapter(filesAdapter);

            }

        }
        else {
            requestStoragePermission(this);

        }
    }

    /**
     * Empty content is refused. A title still equal to the untitled label opens the save-as
     * dialog. A protected document asks for its pin and then saves encrypted. Any other document
     * asks for confirmation and saves plain text under the title.
     */
    public void onSave(View view) {
        if (hasStoragePermission(this)) {
            String filename = documentTitleText.getText().toString();
            String content = contentInput.getText().toString();
            if (content == null || content.equals(""))
                Toast.makeText(context, getString(R.string.cannot_save), Toast.LENGTH_SHORT).show();

            else if (filename.equals(getString(R.string.untitled_doc))) {

                    showSaveDialog(null);


            } else {

                if (pinProtected)
                    showPinDialog(savedPin, filename, true);
                else
                try {

                    final AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
                    dialog.setMessage("Do you want to save ?");
                    dialog.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();

                                }
                            });
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // createIfMissing is false and the pin is null, so any pin entry
                                // for this name is removed from the index.
                                saveFile(filename, false, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                            }

                            dialogInterface.cancel();
                        }
                    });

                    dialog.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            requestStoragePermission(this);

        }
    }

    public void onPreview(View view) {

        showPreview(false);

        logEvent("", "Preview", "");

    }

    /**
     * Turns the tags into HTML for a WebView: b to bold, s to small, u to underline, h to h1 and w
     * to h2. For example, "/#b{ Hi}b#/" becomes "<b> Hi</b>". The pre-line style keeps the
     * editor's line breaks. With printMode the dialog also gets a Print button.
     */
    public void showPreview(boolean printMode) {
        String content = contentInput.getText().toString();
        content = content.replace("/#b{", "<b>");
        content = content.replace("/#s{", "<small>");
        content = content.replace("/#u{", "<u>");
        content = content.replace("/#h{", "<h1>");
        content = content.replace("/#w{", "<h2>");
        content = content.replace("}b#/", "</b>");
        content = content.replace("}s#/", "</small>");
        content = content.replace("}u#/", "</u>");
        content = content.replace("}h#/", "</h1>");
        content = content.replace("}w#/", "</h2>");

        content = "<html><body style=\"white-space: pre-line\">" + content + "</body></html>";
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.print_preview_text));

        WebView webView = new WebView(context);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The HTML is loaded from a string with an empty base URL, not from a file.
        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
        webView.setWebViewClient(new PreViewWebViewClient(this));
        dialog.setView(webView);
        dialog.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        if (printMode) {

            dialog.setPositiveButton(getString(R.string.print), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Passing null makes printText read the editor at click time, not the
                    // preview's HTML.
                    printText(null);
                    dialogInterface.cancel();
                }
            });

        }

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Creates the hidden config folders and makes sure the index, init and untitled files exist. A
     * new init file gets the empty JSON object "{}". An existing one is parsed and returned. Any
     * failure shows a toast and returns the object as it stood, which is empty if parsing failed.
     */
    public JSONObject loadConfig() {
        File configFile;
        JSONObject initJSON = new JSONObject();
        File folderConfigFile = new File(MainActivity.storagePath + "/.calmeto/");
        if (!folderConfigFile.exists()) {
            folderConfigFile.mkdirs();
        }
        folderConfigFile = new File(MainActivity.storagePath + "/.calmeto/BTPrint");
        if (!folderConfigFile.exists()) {
            folderConfigFile.mkdir();
        }
        folderConfigFile.mkdirs();

        try {
            configFile = new File(BtStorage.listFilePath);
            if (!configFile.exists()) {
                configFile.createNewFile();
            }

            configFile = new File(BtStorage.initFilePath);
            if (!configFile.exists()) {
                configFile.createNewFile();

                BtStorage.writeFile(BtStorage.initFilePath, initJSON.toString());
            } else {
                String tmpData = BtStorage.readFile(BtStorage.initFilePath);
                tmpData = tmpData.trim();
                // An empty existing file makes the JSONObject constructor throw, so the caller
                // gets an empty object and the default language.
                initJSON = new JSONObject(tmpData);

            }

            configFile = new File(BtStorage.untitledFilePath);
            if (!configFile.exists()) {
                configFile.createNewFile();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Not able to create Log file Pls contact admin", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return initJSON;
    }

    /**
     * Starts a blank untitled document, so the next onSave shows the save-as dialog, and clears
     * the protected state.
     */
    public void onAdd(View view) {
        logEvent("Action", "Add", "Document");
        contentInput.setText("");
        documentTitleText.setText(getString(R.string.untitled_doc));
        // The counter is tested before it increments and only when an ad is loaded, because &&
        // short-circuits. With an ad loaded every time, the calls see 0, 1, 2 and the third call
        // shows the ad.
        if (interstitialAd.isLoaded() && (adCounter++ % 4 == 2)) {
            interstitialAd.show();
        }
        pinProtected = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Help and API help fall through to the final logEvent and return true. The language, rate and
     * any other items return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.help) {
            onInfo();
        } else if (itemId == R.id.apihlep) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://blog.example/2018/03/bluetooth-printer-applicaiton-api-help.html")));
        } else {
            if (itemId == R.id.changeLanguage) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.change_language));
                // The English display names are matched to language codes in the switch below;
                // "English" matches no case and stays "en".
                final String[] languages = {"English", "தமிழ் (Tamil)", "Spanish (Español)", "Indonesian",
                        "Japanese (日本語)", "Malay", "Portuguese (Português)"};
                builder.setItems(languages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            JSONObject initJSON = new JSONObject();
                            language = "en";
                            switch (languages[i]) {
                                case "தமிழ் (Tamil)":
                                    language = "ta";
                                    break;
                                case "Spanish (Español)":
                                    language = "es";
                                    break;
                                case "Indonesian":
                                    language = "in";
                                    break;
                                case "Japanese (日本語)":
                                    language = "ja";
                                    break;
                                case "Malay":
                                    language = "ms";
                                    break;
                                case "Portuguese (Português)":
                                    language = "pt";
                                    break;
                            }
                            // The init file is replaced by an object that holds only the new
                            // language.
                            initJSON.put("lang", language);
                            BtStorage.writeFile(BtStorage.initFilePath, initJSON.toString());

                            // Restart so the new locale is applied
                            MainActivity.this.finish();
                            Intent restartIntent = new Intent(MainActivity.this, MainActivity.class);
                            MainActivity.this.startActivity(restartIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                builder.show();
            } else if (itemId == R.id.rate) {
                try {
                    // A device without the store app throws ActivityNotFoundException, which the
                    // catch turns into a toast.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.btprinter")));
                } catch (Exception e) {
                    Toast.makeText(context, "Google Play Store not found", Toast.LENGTH_LONG).show();
                }
            }
            return super.onOptionsItemSelected(item);
        }
        logEvent("Doc view", "API Help", "");
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only an exact result of two grants reloads the config. A partial grant or a denial shows
        // a dialog whose OK asks again.
        if (Arrays.equals(grantResults, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED})) {
            loadConfig();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.oops) + "!!");
            builder.setMessage("You cannot save or open files without external storage permission!!. Select OK for grant permission.")
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestStoragePermission(MainActivity.this);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * onPreExecute shows the shared progress dialog on the main thread. doInBackground connects
     * the socket if needed, writes every chunk from buildPrintData in order and returns a Boolean.
     * onPostExecute then shows a success snackbar or a failure dialog with retry. Without a device
     * the task cancels itself, and onCancelled runs instead of onPostExecute.
     */
    public class PrintTask extends AsyncTask<String, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(context);
        final MainActivity owner = MainActivity.this;
        String deviceLabel;

        @Override
        protected void onPreExecute() {
            if (remoteDevice != null)
                MainActivity.this.progressDialog = ProgressDialog.show(context,
                        getString(R.string.printing) + "...",
                        remoteDevice.getName() + " : " + remoteDevice.getAddress(), true, true);
            else {
                Toast.makeText(context, "Bluetooth device not connected", Toast.LENGTH_SHORT).show();
                // A task cancelled here skips onPostExecute, and AsyncTask calls onCancelled,
                // which offers a retry.
                cancel(true);
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                deviceLabel = params[0];
                // A socket still connected by ConnectTask or an earlier print is reused. A closed
                // or missing one is made again from remoteDevice.
                if (socket == null || !socket.isConnected()) {
                    socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(sppUuid);
                    // Discovery is stopped before connecting, because an ongoing discovery slows a
                    // connection attempt.
                    bluetoothAdapter.cancelDiscovery();
                    socket.connect();

                }
                OutputStream os = socket.getOutputStream();

                // The chunks must go in list order, because each mode command applies only to the
                // bytes after it until the next reset.
                for (byte[] b: buildPrintData()) {
                    os.write(b);
                }
                try {
                    // The task stays busy for two seconds after the last write before it reports
                    // success, which keeps the progress dialog up meanwhile.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                MainActivity.this.progressDialog.dismiss();
                // Closing the failed socket makes isConnected false, so the next print creates a
                // fresh socket.
                closeSocket(socket);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // deviceLabel comes from execute's first argument; a retry passes the text
                // currently shown in deviceNameText.
                deviceNameText.setText(deviceLabel);

                if ((Boolean) result) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), getString(R.string.print_completed)+"..", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.YELLOW);
                    snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                        }
                    });

                    snackbar.show();
                    // This uses the same counter as onAdd with a modulus of 3, so with an ad
                    // loaded each time the second successful print shows it.
                    if (interstitialAd.isLoaded() && (adCounter++ % 3 == 1)) {
                        interstitialAd.show();
                    }
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.oops) + " !!!");
                    builder.setMessage(getString(R.string.bt_connection_msg)).setCancelable(false);

                    AlertDialog failureAlert = builder.create();

                    failureAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    // The retry starts a new task, because an AsyncTask instance can only be
                    // executed once.
                    failureAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new PrintTask().execute(deviceNameText.getText().toString());
                            dialog.cancel();
                        }
                    });

                    failureAlert.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.change_device), new OpenDeviceListListener(this));

                    failureAlert.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The failure path may already have dismissed this dialog in the background, and
            // isShowing avoids a second dismiss.
            if (MainActivity.this.progressDialog.isShowing()) {
                MainActivity.this.progressDialog.dismiss();
            }

        }

        @Override
        protected void onCancelled() {

            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), getString(R.string.connection_failed)+"..", Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new PrintTask().execute(deviceNameText.getText().toString());

                }
            });

            snackbar.show();
            // The null check matters because a task cancelled before any device was chosen may
            // never have created the shared dialog.
            if (MainActivity.this.progressDialog != null && MainActivity.this.progressDialog.isShowing()) MainActivity.this.progressDialog.dismiss();
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            progressDialog.setProgress(50);
            super.onProgressUpdate(values);
        }
    }

    /**
     * Show the bundled help page
     */
    public void onInfo() {
        // Shows the help page bundled as an app asset in a WebView, with a Close button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bluetooth Printer Help");

        WebView webView = new WebView(context);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/help.html");
        webView.setWebViewClient(new HelpWebViewClient(this));
        builder.setView(webView);
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks each message as handled, so no handleMessage override on the
            // handler is reached.
            return true;
        }
    }


    /**
     * Closing errors are only logged, so the caller's failure path can go on.
     */
    private void closeSocket(BluetoothSocket openSocket) {
        try {
            openSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new socket to remoteDevice, replacing the shared one, and reports success as a
     * Boolean. It has no onPreExecute, so handleDeviceResult shows the progress dialog before it
     * starts. onPostExecute closes that dialog and shows either the connected label or a retry
     * snackbar.
     */
    public class ConnectTask extends AsyncTask<String, Object, Object> {


        private final ProgressDialog progressDialog = new ProgressDialog(context);
        final MainActivity owner = MainActivity.this;
        String deviceLabel;

        @Override
        protected Object doInBackground(String... params) {
            try {
                deviceLabel = params[0];

                // A new socket is made even if one is already open, so later prints use this
                // connection.
                socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(sppUuid);
                bluetoothAdapter.cancelDiscovery();
                socket.connect();

                try {
                    // After a successful connect the task holds for four seconds before reporting
                    // back, so the connecting dialog stays up meanwhile.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {

                MainActivity.this.progressDialog.dismiss();
                closeSocket(socket);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The failure path may already have dismissed the dialog, so it is checked before
            // dismissing.
            if (MainActivity.this.progressDialog.isShowing()) {
                MainActivity.this.progressDialog.dismiss();
            }
            if (!(Boolean) result) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(android.R.id.content), getString(R.string.connection_failed)+"..", Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.YELLOW);
                snackbar.setAction(getString(R.string.retry), new RetryConnectListener(this));
                snackbar.show();
                return;
            }
            // The label is shown only after a successful connect; on failure the old label stays.
            deviceNameText.setText(deviceLabel);

            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), getString(R.string.device_connected)+"..", Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.GREEN);
            snackbar.show();

        }

        @Override
        protected void onCancelled() {

            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), getString(R.string.connection_failed)+"..", Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The retry reuses the text now in deviceNameText as its label, which after a
                    // failed first connect is still the previous label.
                    new ConnectTask().execute(deviceNameText.getText().toString());

                }
            });

            snackbar.show();
            if (MainActivity.this.progressDialog != null && MainActivity.this.progressDialog.isShowing()) MainActivity.this.progressDialog.dismiss();
            super.onCancelled();
        }
    }


}
