package com.facebook.ads.internal;

/**
 * Stand-in for the Facebook Audience Network SDK (not served): the SDK's version.
 */
public class AdSdkVersion {
    public static final String BUILD = "4.27.1";
}
