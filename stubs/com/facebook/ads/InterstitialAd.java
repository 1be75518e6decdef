package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (not served): an interstitial that keeps its
 * listener in a field.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }
}
