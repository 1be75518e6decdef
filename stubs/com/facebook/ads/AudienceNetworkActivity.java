package com.facebook.ads;

import android.app.Activity;

/**
 * Stand-in for the Facebook Audience Network SDK (not served): the activity that shows
 * full-screen ads, with the kinds the integration names.
 */
public class AudienceNetworkActivity extends Activity {
    public enum Type {
        REWARDED_VIDEO,
        BROWSER
    }
}
