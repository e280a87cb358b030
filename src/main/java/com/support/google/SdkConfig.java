/*
 * Holds native ad settings as plain mutable fields: a caller fills a Settings object and passes it
 * to the loader's init.
 */
package com.support.google;

public class SdkConfig {
    public static class NativeConfig {
        public static class Settings {
            /**
             * How many native ads the cache preloads and refills to.
             */
            public int cacheSize;
            /**
             * Milliseconds a one-off native ad may take before it counts as failed.
             */
            public long timeout;
        }
    }
}
