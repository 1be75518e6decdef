/*
 * Names each ad kind with the lowercase string that events carry for it, read back through
 * getValue.
 */
package com.dralatec.traceback;

/**
 * Kinds of ads, as events name them.
 */
public final class Advertising {

    public enum AdType {
        BANNER("banner"),
        NATIVE("native"),
        INTERSTITIAL("interstitial"),
        VIDEO("video"),
        /**
         * The string keeps the underscore, so REWARDED_VIDEO is sent as rewarded_video.
         */
        REWARDED_VIDEO("rewarded_video");

        private final String value;

        AdType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
