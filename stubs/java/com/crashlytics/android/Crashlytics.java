/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, Fabric), which is not on Maven
 * Central. It writes what the app logs to the Android log instead of sending crash reports.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static Crashlytics instance;

    public Crashlytics() {
        instance = this;
    }

    /** The kit created at start-up, or null before that. */
    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception", throwable);
    }
}
