// Stands in for Firebase Crashlytics' com.google.firebase.crashlytics.internal.Logger (not served):
// the shared logger and the info level that app.unity.UnityVersionProvider uses.
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }

    public void i(String text) {
        Log.i("FirebaseCrashlytics", text);
    }
}
