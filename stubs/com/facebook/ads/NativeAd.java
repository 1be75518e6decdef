package com.facebook.ads;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Stand-in for the Facebook Audience Network SDK (not served): a native ad that keeps its
 * listener in a field, and the static map of the views that show native ads.
 */
public class NativeAd implements Ad {
    private static WeakHashMap<View, WeakReference<NativeAd>> views = new WeakHashMap<>();

    private final String placementId;
    private AdListener adListener;

    public NativeAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getPlacementId() {
        return placementId;
    }
}
