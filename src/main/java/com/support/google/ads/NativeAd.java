/*
 * Sets the contract between one ad network's native ad and its loader: load is asynchronous and
 * reports through LoadListener with an error code, while Listener tells callers about a finished
 * view.
 */
package com.support.google.ads;

import android.view.View;

/**
 * A native ad of one ad network. load starts loading and returns the ad that the listener will
 * hear about.
 */
public interface NativeAd {
    NativeAd load(LoadListener listener);

    interface LoadListener {
        /**
         * adError is 0 when the ad loaded.
         */
        void onLoaded(NativeAd ad, int adError);
    }

    interface Listener {
        void onNativeAdLoadSuccess(View adView);

        void onNativeAdLoadFails();
    }

    class ViewOptions {
    }
}
