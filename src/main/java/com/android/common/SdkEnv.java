/*
 * Schedules work on the main thread's looper after a delay, so the callback runs where views may
 * be touched.
 */
package com.android.common;

import android.os.Handler;
import android.os.Looper;

public class SdkEnv {

    /**
     * Runs the task on the main thread once the delay in milliseconds has passed.
     */
    public static void postDelay(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
