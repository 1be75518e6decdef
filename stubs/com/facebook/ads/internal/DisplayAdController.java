package com.facebook.ads.internal;

/**
 * Stand-in for the Facebook Audience Network SDK (not served): the controller of a shown ad.
 */
public class DisplayAdController {
}
