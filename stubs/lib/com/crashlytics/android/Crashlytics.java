/*
 * Stand-in for Crashlytics (com.crashlytics.android), written for this project: logException writes
 * the throwable and its stack trace to the Android log instead of sending a crash report.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
