/*
 * Exercises NativeAdLoader's preload cache and its one-off loads, with each load simulated by an
 * ad that answers on the main looper. createLoader records every ad it makes in created, so the
 * list's size counts the loads started; listener calls go into heard and failures are checked in
 * the log. Time moves only when a test idles the main looper, which lets it look at a load both
 * before and after the answer.
 */
package com.support.google.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.android.common.SdkEnv;
import com.support.google.SdkConfig;
import com.support.google.ads.NativeAd;
import com.support.google.ads.NativeAdLoader;
import com.support.google.ads.StandInNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private static final int LAYOUT = android.R.layout.simple_list_item_1;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<NativeAd> created = new ArrayList<>();
    private final List<Object> heard = new ArrayList<>();

    /**
     * An ad that reports the given error after the given delay.
     */
    private static class TestAd implements NativeAd {
        final int error;
        final long delayMillis;

        TestAd(int error, long delayMillis) {
            this.error = error;
            this.delayMillis = delayMillis;
        }

        @Override
        public NativeAd load(final LoadListener listener) {
            // Posts the answer instead of calling back at once, so the loader sees it only after
            // the test idles the looper past delayMillis.
            SdkEnv.postDelay(() -> listener.onLoaded(this, error), delayMillis);
            return this;
        }
    }

    private NativeAdLoader loader(final int error, final long delayMillis, boolean preload) {
        NativeAdLoader loader = new NativeAdLoader() {
            @Override
            public NativeAd createLoader() {
                // Error 0 with no delay yields a StandInNativeAd and any other pair yields a
                // TestAd, so each test picks success, failure or a slow answer.
                NativeAd ad = error == 0 && delayMillis == 0 ? new StandInNativeAd() : new TestAd(error, delayMillis);
                created.add(ad);
                return ad;
            }
        };
        SdkConfig.NativeConfig.Settings settings = new SdkConfig.NativeConfig.Settings();
        // The count and timing assertions below rely on a cache of 2 and a 1000 ms timeout.
        settings.cacheSize = 2;
        settings.timeout = 1000;
        loader.init(app, "slot", "key", settings, preload);
        return loader;
    }

    private final NativeAd.Listener listener = new NativeAd.Listener() {
        @Override
        public void onNativeAdLoadSuccess(View adView) {
            heard.add(adView);
        }

        @Override
        public void onNativeAdLoadFails() {
            heard.add("fails");
        }
    };

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidSdk")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void cachePreloadsAndHandsOutFirstInFirstOutWithOneReplacementEach() {
        NativeAdLoader loader = loader(0, 0, true);
        assertEquals(2, created.size());
        // Preload started two loads; one second lets both report, leaving two ready ads.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(2, loader.getReadyCount());
        // nextAd hands out the oldest ready ad and starts exactly one replacement, so created
        // grows by one per call.
        assertSame(created.get(0), loader.nextAd());
        assertEquals(3, created.size());
        assertSame(created.get(1), loader.nextAd());
        assertEquals(4, created.size());
        // Both replacements are still loading, so nothing is ready until the looper runs again.
        assertFalse(loader.hasReadyAds());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertSame(created.get(2), loader.nextAd());
    }

    @Test
    public void failedLoadsAreLoggedAndDroppedAndEmptyCacheRefillsOnlyWhenNothingLoads() {
        // Every ad fails with error 3 after 100 ms, and without preload nothing is loaded yet.
        NativeAdLoader loader = loader(3, 100, false);
        assertEquals(0, created.size());

        // Asking for the ready count starts filling the cache: two loads begin while zero are
        // ready.
        assertEquals(0, loader.getReadyCount());
        assertEquals(2, created.size());
        // refresh starts nothing while loads are still pending.
        loader.refresh();
        assertEquals(2, created.size());

        // Once both fail they are logged with slot, key and code and not kept; only then does
        // refresh start a new pair.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(loader.hasReadyAds());
        assertTrue(logged("Native#slot:key fails: 3"));
        loader.refresh();
        assertEquals(4, created.size());
    }

    @Test
    public void oneOffAdFillsNewOrGivenContainer() {
        NativeAdLoader loader = loader(0, 0, false);
        // With no container given, the loader builds one from LAYOUT, binds the first created ad
        // and passes that view to onNativeAdLoadSuccess.
        loader.loadNativeAd(LAYOUT, null, listener);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        AdContainerView view = (AdContainerView) heard.get(0);
        assertEquals(1, view.getChildCount());
        assertSame(created.get(0), view.ad);

        // Passing the same container reuses it: the listener gets the same view again, now holding
        // the second ad.
        loader.loadNativeAd(LAYOUT, view, listener);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(List.of(view, view), heard);
        assertSame(created.get(1), view.ad);
    }

    @Test
    public void oneOffAdFailsOnErrorAndOnceOnTimeoutDiscardingLateAd() {
        // An error reply reaches the listener as a single failure.
        loader(3, 100, false).loadNativeAd(LAYOUT, null, listener);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(List.of("fails"), heard);

        heard.clear();
        // This ad answers at 3000 ms against a 1000 ms timeout, so one second in the listener has
        // already heard a failure.
        loader(0, 3000, false).loadNativeAd(LAYOUT, null, listener);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("fails"), heard);
        // The late success is dropped when it arrives: heard still holds one failure, and the
        // timeout is logged.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(List.of("fails"), heard);
        assertTrue(logged("Native#slot : key fails: timeout"));
    }
}
