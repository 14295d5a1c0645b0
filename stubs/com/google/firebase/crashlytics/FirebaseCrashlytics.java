// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (not served on Maven Central).
// Sends nothing anywhere: it only logs the collection switch the app sets.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i("FirebaseCrashlytics", "crash collection " + (enabled ? "on" : "off") + " (kept on the device, never sent)");
    }
}
