// Stands in for Crashlytics (com.crashlytics.sdk.android:crashlytics), a crash-report service
// that no registry here serves: keys and exceptions go to the log instead.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
