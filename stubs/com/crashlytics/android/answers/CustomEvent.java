// Stands in for Answers' CustomEvent (com.crashlytics.sdk.android:answers), an analytics event
// that no registry here serves: it only carries its name to the log.
package com.crashlytics.android.answers;

public class CustomEvent {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    String getEventName() {
        return eventName;
    }
}
