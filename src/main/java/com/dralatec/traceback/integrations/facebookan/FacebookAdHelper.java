/*
 * Tracks Facebook Audience Network banner displays and clicks by turning integration-specific
 * local events into the generic ad displayed and clicked events. The constructor installs view
 * listeners and registers one handler for display and one for click. Both handlers, and a wrapping
 * AdListener put on the AdView, share three collections keyed by the hex hash code of the ad's
 * WebView. A display resets that view's click state. A click is then posted at most once per
 * display: either by the click event handler or by the AdView's onAdClicked callback, whichever
 * gets there first.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class helps bridge between LocalEvents and Facebook's AN callbacks for Ad Actions.
 *
 */
final class FacebookAdHelper extends FacebookTracebackListener {

    /**
     * Multiplier in decode's per-position XOR; each character i is mixed with the low 16 bits of i
     * * decodeKey.
     */
    private static long decodeKey = 8702995772815914559L;
    /**
     * Source table for decode; each call reads the slice from offset to offset + length - 1, so
     * offset + length must not exceed its size.
     */
    private static char[] encodedChars = {};

    /**
     * Builds the configuration handed to IntegrationUtils.setupViewListeners: the AdView class
     * name, adUrlPrefix, a boolean set to true, and a decoded value that also forms the suffix of
     * both event names registered in the constructor.
     */
    private static JSONObject buildIntegrationInfo() {

        JSONObject integrationInfo = new JSONObject();

        try {
            integrationInfo.put(
                    decode('\u4d09', 15, 17).intern(), AdView.class.getName());
            integrationInfo.put(
                    decode('\u3680', 14, 32).intern(),
                    decode('\ud307', 16, 1).intern());

            integrationInfo.put(
                    decode('\0', 10, 46).intern(), adUrlPrefix);
            integrationInfo.put(
                    decode('\0', 16, 56).intern(), true);


        } catch (JSONException e) {
            // On a JSONException the error is logged and the object is still returned, holding
            // only the entries put before the failure.
            LogUtils.LogError(decode('\0', 29, 72).intern(),
                    decode('\u7d14', 29, 101).intern() + e +
                            decode('\0', 3, 130).intern() + e.getLocalizedMessage());
        }

        return integrationInfo;
    }

    // Decodes an obfuscated string from the encoded char table.
    private static String decode(char key, int length, int offset) {
        // Character i is encodedChars[offset + i] XOR (i * decodeKey) XOR key, cast down to 16
        // bits; at i = 0 the product is zero, so the first character is just the table entry XOR
        // key.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Maps a view key to a copy of its latest display data without the timestamp; onAdClicked
     * starts its click event from this copy.
     */
    private HashMap displayedAds = new HashMap();
    /**
     * Last non-empty click URL reported by the click event for each view key.
     */
    private HashMap clickUrls = new HashMap();
    /**
     * View keys whose click was already posted by the click event handler, so onAdClicked does not
     * post it a second time.
     */
    private HashSet clickedKeys = new HashSet();

    /**
     * View listeners are set up before the two handlers are registered, and each event name is a
     * constant joined to the same decoded suffix.
     */
    FacebookAdHelper() {
        IntegrationUtils.setupViewListeners(buildIntegrationInfo());
        LocalEventManager.register(
                LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decode('\0', 1, 0).intern()
                        + decode('\ud307', 16, 1).intern(),
                new LocalEvent() {
            // Handles a display: it makes sure the AdView above the WebView reports clicks, stores
            // the display data, and posts the generic displayed event.
            @Override
            public void onEvent(JSONObject data, Object... args) {
                WebView view = (WebView)getParam(0, args);
                try {
                    // Find AdView View, and add click tracking if not already added.
                    AdView adView = findAdView(view);
                    if (adView != null) {
                        // The AdView's current listener is read by reflection, and it is wrapped
                        // only if it is not already a ClickTrackingListener, so repeated displays
                        // in the same AdView never stack wrappers.
                        Field existingListenerField = IntegrationUtils.getFirstFieldOfType(adView, AdListener.class);
                        existingListenerField.setAccessible(true);
                        AdListener existingListener = (AdListener) existingListenerField.get(adView);
                        if (!(existingListener instanceof ClickTrackingListener)) {
                            // Set click tracking listener
                            adView.setAdListener(new ClickTrackingListener(existingListener, view));
                        }
                    }
                } catch (Exception e) {
                    // A failure while installing the listener is reported, but display tracking
                    // below still runs.
                    IntegrationUtils.sendErrorForIntegration(
                            decode('\0', 29, 72).intern(),
                            decode('\u7173', 36, 133).intern() + e.getLocalizedMessage(),
                            decode('\0', 8, 169).intern(),
                            e);
                }

                // Key used by all three collections, e.g. a hash code of 255 gives "ff".
                String key = Integer.toHexString(view.hashCode());
                JSONObject displayedDataCopy = IntegrationUtils.copyJSONObject(data);
                displayedDataCopy.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);

                // A new display replaces the stored data and clears the view's URL and clicked
                // flag, so a click on the new ad can be posted again.
                displayedAds.put(key, displayedDataCopy);
                clickUrls.remove(key);
                clickedKeys.remove(key);

                // Any old pending entry for this ad hash is dropped, and a fresh copy is stored
                // only when the data holds a final URL, destination URL or advertiser ID.
                pendingRequests.remove(data.optString(LocalEventConsts.EVENT_KEY_AD_HASH));

                if (data.has(LocalEventConsts.EVENT_KEY_FINAL_URL) ||
                        data.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL) ||
                        data.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
                    JSONObject copydata = IntegrationUtils.copyJSONObject(data);
                    copydata.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                    pendingRequests.put(data.optString(LocalEventConsts.EVENT_KEY_AD_HASH), copydata);
                }

                // When an entry exists for the ad hash, its entries are merged through
                // copyJSONEntries before posting.
                if (pendingRequests.get(data.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                    IntegrationUtils.copyJSONEntries(data, (JSONObject)pendingRequests
                            .get(data.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                }

                LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, addAdDataToJson(data,
                        Advertising.AdType.BANNER, getPlacementIdForView(view)));
            }
        });

        LocalEventManager.register(
                LocalEventConsts.EVENT_INTG_AD_CLICKED + decode('\0', 1, 0).intern()
                        + decode('\ud307', 16, 1).intern(),
                new LocalEvent() {
                    // Handles a click reported for the WebView; only URLs accepted by
                    // isFacebookAdUrl are posted here.
                    @Override
                    public void onEvent(JSONObject extra, Object... args) {
                        WebView view = (WebView)getParam(0, args);
                        final String clickUrl = extra.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);
                        String hash = Integer.toHexString(view.hashCode());

                        // An empty URL does not overwrite an earlier one.
                        if (!TextUtils.isEmpty(clickUrl)) {
                            clickUrls.put(hash, clickUrl);
                        }

                        // For other URLs the click is only recorded, which leaves posting to
                        // onAdClicked.
                        if (isFacebookAdUrl(clickUrl)) {
                            if (pendingRequests.get(extra.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                                IntegrationUtils.copyJSONEntries(extra, (JSONObject)pendingRequests
                                        .get(extra.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                            }

                            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                                    addAdDataToJson(extra, Advertising.AdType.BANNER,
                                            getPlacementIdForView(view)));

                            // Marking the view after posting stops onAdClicked from posting the
                            // same click until the next display.
                            clickedKeys.add(hash);
                        }
                    }
                });
    }

    // returns placement ID for the AdView component based on SDK version.
    private String getPlacementIdForView(WebView view) {
        // Uses getPlacementId when the SDK has it, falls back to findAdString on
        // NoSuchMethodError, and uses a fixed decoded value when no AdView ancestor exists.
        String placementId;
        AdView adView = findAdView(view);
        if (adView != null) {
            try {
                placementId = adView.getPlacementId();
            } catch (NoSuchMethodError e) {
                // Older SDKs don't have getPlacementId, so we'll retrieve it manually.
                placementId = findAdString(adView);
            }
        } else {
            placementId = decode('\u16f2', 5, 177).intern();
        }
        return placementId;
    }

    // Traverse up View ancestors and return the first AdView object.
    private static AdView findAdView(WebView view) {
        // Walks up from the WebView itself and stops with null at a parent that is not a View,
        // such as the root of the hierarchy, or when given null.
        View myView = view;
        while (myView != null && !(myView instanceof AdView)) {
            myView = myView.getParent() instanceof View ? (View) myView.getParent() : null;
        }
        return myView instanceof AdView ? (AdView) myView : null;
    }

    /**
     * Wraps the AdView's previous listener so clicks can be tracked while all four callbacks still
     * reach it.
     */
    final class ClickTrackingListener implements AdListener {
        private WeakReference<WebView> viewRef;
        private AdListener wrappedListener;

        /**
         * wrappedListener is null when the AdView had no listener set, which is why each callback
         * checks before forwarding; the WebView is held weakly, so tracking is skipped once it has
         * been collected.
         */
        public ClickTrackingListener(AdListener wrappedListener, WebView view) {
            this.wrappedListener = wrappedListener;
            viewRef = new WeakReference<WebView>(view);
        }

        // Do nothing, except pass to previous listener
        @Override
        public void onError(Ad ad, AdError adError) {
            if (wrappedListener != null) {
                wrappedListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (wrappedListener != null) {
                wrappedListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (wrappedListener != null) {
                wrappedListener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onAdClicked(final Ad ad) {
            // Run on Main Thread
            new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
                // Constant mixed into every character by decodeString.
                private final long stringKey = -3789742747621888077L;

                // Decodes an obfuscated string; its first char seeds the XOR with the key.
                private String decodeString(String encoded) {
                    // Output has one character fewer than the input; character i - 1 is chars[i]
                    // XOR (i * seed) XOR the low 16 bits of stringKey.
                    char[] chars = encoded.toCharArray();
                    char seed = chars[0];
                    char[] decoded = new char[chars.length - 1];
                    for (int i = 1; i < chars.length; i++) {
                        decoded[i - 1] = (char) (chars[i] ^ i * seed ^ stringKey);
                    }
                    return new String(decoded);
                }

                @Override
                public void safeRun() {
                    try {
                        // If the WebView is gone, nothing is posted, though the wrapped listener
                        // has still been called below.
                        WebView view = viewRef.get();
                        if (view == null) {
                            return;
                        }

                        String hash = Integer.toHexString(view.hashCode());
                        // Verify we haven't already tracked this click
                        if (!clickedKeys.contains(hash)) {
                            // A stored URL accepted by isEncodedAdUrl is discarded without
                            // posting; otherwise the click is built from a copy of the display
                            // data, so displayedAds stays unchanged.
                            if (isEncodedAdUrl((String) clickUrls.get(hash))) {
                                clickUrls.remove(hash);
                            } else {
                                JSONObject updatedExtra = IntegrationUtils.copyJSONObject(
                                        (JSONObject) displayedAds.get(hash));
                                try {
                                    updatedExtra.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE,
                                            decodeString("").intern());
                                    updatedExtra.put(LocalEventConsts.EVENT_KEY_CLICK_URL, clickUrls.get(hash));
                                } catch (JSONException ignored) {
                                }

                                if (pendingRequests.get(updatedExtra.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                                    IntegrationUtils.copyJSONEntries(updatedExtra, (JSONObject)pendingRequests
                                            .get(updatedExtra.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                                }

                                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                                        addAdDataToJson(updatedExtra, Advertising.AdType.BANNER,
                                                getPlacementIdForView(view)));
                            }
                        }

                    } catch (Exception e) {
                        // Any failure while building or posting the click is reported, not thrown
                        // into the main looper.
                        IntegrationUtils.sendErrorForIntegration(
                                decodeString("").intern(),
                                decodeString("").intern() +
                                        e.getLocalizedMessage(),
                                decodeString("").intern(),
                                e
                        );
                    }
                }
            }); // Run on main thread

            // Forwarding happens right away, while the tracking runnable runs later on the main
            // looper, so the app's listener sees the click first.
            if (wrappedListener != null) {
                wrappedListener.onAdClicked(ad);
            }
        }
    }
}
