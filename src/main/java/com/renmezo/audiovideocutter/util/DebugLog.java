/*
 * Sends debug and error lines to the Android log, all under the one tag.
 */
package com.renmezo.audiovideocutter.util;

import android.util.Log;

/**
 * Log lines under one tag.
 */
public class DebugLog {
    private static final String TAG = "AVCutter";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
