/*
 * Stand-in for the Crashlytics crash-reporting service, which can't be had here.
 * It only lets the app's start-up call run: nothing is collected or sent.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}
