// Stand-in for Firebase Analytics, which no registry here serves. Each event goes to Android's
// log, and nowhere else.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    public static class Param {
        public static final String ITEM_NAME = "item_name";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
