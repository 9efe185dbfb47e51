// Stands in for Answers (com.crashlytics.sdk.android:answers), an analytics service that no
// registry here serves: events go to the log instead.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "logCustom " + event.getEventName());
    }
}
