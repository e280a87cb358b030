/*
 * Stand-in native ad: ad networks are not rebuilt here. load reports the ad loaded (error 0) on
 * the main thread after a short delay, and shows nothing.
 */
package com.support.google.ads;

import com.android.common.SdkEnv;

public class StandInNativeAd implements NativeAd {
    private static final long LOAD_DELAY_MILLIS = 100;

    @Override
    public NativeAd load(final LoadListener listener) {
        SdkEnv.postDelay(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(StandInNativeAd.this, 0);
            }
        }, LOAD_DELAY_MILLIS);
        return this;
    }
}
