// Stand-in for Firebase Analytics (not served here): events are written to the log and kept in memory for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<LoggedEvent> events = new ArrayList<>();

    /** The stand-in needs no context; it may be null. */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "event " + name + " " + params);
        synchronized (events) {
            events.add(new LoggedEvent(name, params));
        }
    }

    /** Test hook: the events logged since the last reset, oldest first. */
    public static List<LoggedEvent> getLoggedEventsForTesting() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Test hook: forgets the logged events. */
    public static void resetForTesting() {
        synchronized (events) {
            events.clear();
        }
    }
}
