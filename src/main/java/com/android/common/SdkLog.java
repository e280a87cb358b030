/*
 * Writes SDK messages to the platform log under one fixed tag, which the tests read back.
 */
package com.android.common;

import android.util.Log;

public class SdkLog {
    private static final String TAG = "AndroidSdk";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
