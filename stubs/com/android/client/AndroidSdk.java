/*
 * Stand-in for the maker's ad SDK, which is not rebuilt here: it keeps the activity, opens the
 * app's store page for rateUs, and only logs the ad and lifecycle calls, showing no ad.
 */
package com.android.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.common.SdkLog;

public class AndroidSdk {
    private static Activity activity;

    public static class Builder {
    }

    public static void onCreate(Activity activity, Builder builder) {
        AndroidSdk.activity = activity;
        SdkLog.log("onCreate");
    }

    public static void onResume(Activity activity) {
        AndroidSdk.activity = activity;
        SdkLog.log("onResume");
    }

    public static void onPause() {
        SdkLog.log("onPause");
    }

    public static void onDestroy() {
        SdkLog.log("onDestroy");
    }

    public static void onQuit() {
        SdkLog.log("onQuit");
    }

    public static void showBanner(int position) {
        SdkLog.log("showBanner " + position);
    }

    public static void showFullAd(String tag) {
        SdkLog.log("showFullAd " + tag);
    }

    public static void rateUs() {
        SdkLog.log("rateUs");
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
