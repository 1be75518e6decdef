/*
 * Logs the message followed by the error's text under the tag, whatever the fatal flag is.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.LogUtils;

/**
 * Reports a caught error.
 */
final class i {

    static void ˎ(String tag, String message, Throwable error, boolean fatal) {
        LogUtils.LogError(tag, message + " " + error);
    }
}
