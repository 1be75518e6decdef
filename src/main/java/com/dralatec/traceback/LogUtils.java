/*
 * Passes the tag and message unchanged to Android's Log, at debug or error level.
 */
package com.dralatec.traceback;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class LogUtils {

    public static void LogDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }
}
