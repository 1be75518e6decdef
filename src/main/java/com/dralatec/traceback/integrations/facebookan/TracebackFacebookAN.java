package com.dralatec.traceback.integrations.facebookan;

/**
 * This is the entry point for the Traceback Facebook Audience Network Integration.
 */
public final class TracebackFacebookAN extends FacebookTracebackListener {
    public final static String INTEGRATION_VERSION = "2.2.2";

    public final static String SDK_MIN_SUPPORTED_VERSION = "4.22.0";
    public final static String SDK_MAX_SUPPORTED_VERSION = "4.27.1";

    static {
        char[] chars = {};
    }
}
