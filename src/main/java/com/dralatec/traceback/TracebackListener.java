package com.dralatec.traceback;

import android.content.Context;

/**
 * What the tracking SDK asks of each integration that it loads.
 */
public interface TracebackListener {
    void initialize(Context context);

    String getListenerName();

    String getListenerVersion();

    String getSdkVersion();

    /**
     * Version bounds are plain strings; nothing here sets their format.
     */
    String getMinSdkVersion();

    String getMaxSdkVersion();

    void shutdown();
}
