/*
 * Keeps a cache of native ads for one slot and key. init may preload cacheSize loads, and each
 * load is tracked in pendingLoads until onLoaded moves a successful ad into readyAds. nextAd hands
 * out the oldest ready ad and starts one replacement load. getReadyCount and refresh refill the
 * cache only when it is fully empty and nothing is in flight. loadNativeAd is a separate one-off
 * path that bypasses the cache and races a single load against adConfig.timeout, while subclasses
 * supply the concrete ad through createLoader.
 */
package com.support.google.ads;

import android.content.Context;
import android.view.View;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.SdkConfig;
import com.support.google.ads.view.AdContainerView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NativeAdLoader implements NativeAd.LoadListener {
    protected String adKey;
    protected String adSlot;
    protected Context context;
    protected SdkConfig.NativeConfig.Settings adConfig;

    /**
     * Ready ads in load order: nextAd takes from the front and onLoaded appends to the back.
     */
    private final ArrayList<NativeAd> readyAds = new ArrayList<>();
    /**
     * Loads in flight, where only the key matters. An entry leaves only when onLoaded receives an
     * object equal to the one load returned.
     */
    private final HashMap<NativeAd, Boolean> pendingLoads = new HashMap<>();

    public void init(Context context, String adSlot, String adKey, SdkConfig.NativeConfig.Settings config, boolean preload) {
        this.adSlot = adSlot;
        this.adKey = adKey;
        this.context = context;
        this.adConfig = config;

        if (preload && config != null) {
            requestAds("cache - create", config.cacheSize);
        }
    }

    public NativeAd nextAd() {
        // Throws IndexOutOfBoundsException when readyAds is empty, so check hasReadyAds first. The
        // replacement load keeps the cache size steady: one ad out, one load requested.
        final NativeAd ad = readyAds.remove(0);
        requestAd("next");
        return ad;
    }

    private void requestAds(String cause, int count) {
        for (int i = 0; i < count; i++) {
            requestAd(cause);
        }
    }

    private void requestAd(String cause) {
        AdEvents.track("AD_Native - ", AdEvents.join(new String[]{
                "load-start",
                adSlot,
                adKey
        }), cause + " - ");
        // Each request gets a fresh loader from createLoader, with this loader as its listener.
        pendingLoads.put(createLoader().load(this), true);
    }

    public int getReadyCount() {
        int count = readyAds.size();
        if (count == 0) {
            // Example: with cacheSize 3, an empty cache and no loads in flight, this starts 3
            // loads and still returns 0. If any load is pending, nothing new is requested.
            if (pendingLoads.size() == 0) requestAds("size", adConfig.cacheSize);
        }
        return count;
    }

    public abstract NativeAd createLoader();

    @Override
    public void onLoaded(NativeAd ad, int adError) {
        pendingLoads.remove(ad);
        if (adError == 0) {
            readyAds.add(ad);
        } else {
            SdkLog.log("Native#" + adSlot + ":" + adKey + " fails: " + adError);
        }
    }

    public boolean hasReadyAds() {
        return readyAds.size() > 0;
    }

    public void refresh() {
        getReadyCount();
    }

    public void loadNativeAd(final int layoutId, final View adView, final NativeAd.Listener adListener) {
        // Whichever comes first, the load result or the timeout, reports to the listener
        final class LoadState {
            boolean done;
        }
        final LoadState state = new LoadState();
        createLoader().load(new NativeAd.LoadListener() {
            @Override
            public void onLoaded(final NativeAd ad, final int adError) {
                // The timeout set this flag first, so this late result is only logged and the ad
                // is dropped.
                if (state.done) {
                    SdkLog.log("Native#" + adSlot + " : " + adKey + " fails: timeout");
                } else {
                    state.done = true;
                    if (adError == 0) {
                        if (adView != null) {
                            releaseView(adView);
                            ((AdContainerView) adView).bind(ad, null);
                            adListener.onNativeAdLoadSuccess(adView);
                        } else {
                            adListener.onNativeAdLoadSuccess(
                                    createView(layoutId, ad, null));
                        }
                    } else {
                        adListener.onNativeAdLoadFails();
                    }
                }
            }
        });
        SdkEnv.postDelay(new Runnable() {
            @Override
            public void run() {
                if (!state.done) {
                    state.done = true;
                    SdkLog.log("Native#" + adSlot + " : " + adKey + " timeout");
                    adListener.onNativeAdLoadFails();
                }
            }
        }, adConfig.timeout);
    }

    public View createView(int layoutId, NativeAd ad, NativeAd.ViewOptions viewOptions) {
        return AdContainerView.create(context, layoutId, ad, viewOptions);
    }

    public void releaseView(View adView) {
        if (adView instanceof AdContainerView) {
            ((AdContainerView) adView).reset();
        }
    }

}
