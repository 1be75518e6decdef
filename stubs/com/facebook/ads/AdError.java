package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (not served): an ad's error.
 */
public class AdError {
}
