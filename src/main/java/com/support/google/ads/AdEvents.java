/*
 * Formats event text and logs tracked events through SdkLog, with category and action run together
 * and the label after a space.
 */
package com.support.google.ads;

import android.text.TextUtils;

import com.android.common.SdkLog;

public class AdEvents {

    public static String join(String[] parts) {
        return TextUtils.join(" - ", parts);
    }

    public static void track(String category, String action, String label) {
        SdkLog.log(category + action + " " + label);
    }
}
