/*
 * Drives the options menu. Choosing a language saves the choice and restarts the activity; Help
 * shows a bundled HTML page in a dialog; the API help and rate items start view intents for other
 * apps. The language test also builds the restarted activity from the intent the first one
 * started, to check the saved choice takes effect on the next start.
 */
package com.calmeto.app.btprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.calmeto.app.btprinter.storage.BtStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void changeLanguageRestartsInSpanish() throws Exception {
        MainActivity activity = AppDriver.start(true);
        shadowOf(activity).clickMenuItem(R.id.changeLanguage);
        // Item 2 of the language list is Spanish; the choice is stored as "es" under "lang" in the
        // init file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppDriver.idle();

        assertEquals("es", new JSONObject(BtStorage.readFile(BtStorage.initFilePath)).getString("lang"));
        // The running activity finishes and starts a new MainActivity.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // Built from the restart intent, the new activity shows the Spanish texts for the untitled
        // title and the empty device name.
        MainActivity spanish = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Sin título", ((TextView) spanish.findViewById(R.id.documentTitle)).getText().toString());
        assertEquals("Ninguno", ((TextView) spanish.findViewById(R.id.deviceName)).getText().toString());
    }

    @Test
    public void helpLoadsTheBundledPage() throws Exception {
        MainActivity activity = AppDriver.start(false);
        shadowOf(activity).clickMenuItem(R.id.help);
        WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The page comes from the app's assets, and the test also checks that the asset is not
        // empty.
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(activity.getAssets().open("help.html").available() > 0);
    }

    @Test
    public void apiHelpAndRateOpenTheirPages() {
        MainActivity activity = AppDriver.start(false);
        // Both items start ACTION_VIEW intents with fixed addresses, a web page for the API help
        // and a store page for rating.
        shadowOf(activity).clickMenuItem(R.id.apihlep);
        Intent api = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, api.getAction());
        assertEquals("http://blog.example/2018/03/bluetooth-printer-applicaiton-api-help.html", api.getDataString());

        shadowOf(activity).clickMenuItem(R.id.rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.example.btprinter", rate.getDataString());
    }
}
