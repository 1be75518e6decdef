/*
 * Hooks the Facebook SDK's native ads so that their impressions and clicks are posted as local ad
 * events. The constructor queues a task on the main looper that swaps a static WeakHashMap on
 * NativeAd for a subclass whose put wraps the stored ad's AdListener through hookAdListener.
 * AdListenerWrapper posts displayed and clicked events keyed by a hex hash of the ad, merges
 * entries kept in pendingRequests, then forwards each callback to the listener it replaced.
 * Failures are reported through sendErrorForIntegration with strings built by the private decoders
 * at the end of the class.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.selvarel.mix.MixCipher;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Tracks Facebook native ad impressions and clicks by wrapping the ad
 * listeners through reflection.
 */
class FacebookNativeAdTracker extends FacebookTracebackListener {

    /**
     * Reflected AdListener field, shared by all instances; it is found on the first hooked ad and
     * reused for every later ad, under the class lock.
     */
    private static Field listenerField;

    FacebookNativeAdTracker() {
        // The swap runs after the constructor returns, as a message on the main thread's queue,
        // not on the calling thread.
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public void safeRun() {
                try {
                    // Reads the static field with get(null), since no NativeAd instance is needed
                    // for a static field.
                    Field mapField = IntegrationUtils.getFirstFieldOfType(NativeAd.class, WeakHashMap.class, Modifier.STATIC, 0);
                    mapField.setAccessible(true);
                    @SuppressWarnings("rawtypes")
                    WeakHashMap map = (WeakHashMap) mapField.get(null);
                    // The replacement map starts from the existing entries, so pairs stored before
                    // the swap stay in the map.
                    WeakHashMap newMap = new WeakHashMap(map) {
                        @Override
                        @SuppressWarnings("unchecked")
                        public Object put(Object key, Object value) {
                            View view = (View) key;
                            WeakReference<NativeAd> adRef = (WeakReference<NativeAd>) value;
                            if (adRef != null) {
                                final NativeAd ad = adRef.get();
                                if (ad != null) {
                                    // True only when a new wrapper was set on the ad.
                                    boolean posted = hookAdListener(ad);
                                    if (posted) {
                                        // Hook once more on a later pass of the message loop.
                                        new Handler().post(new SafeRunnable() {
                                            @Override
                                            public void safeRun() {
                                                hookAdListener(ad);
                                            }
                                        });
                                    }
                                }
                            }
                            // The original pair is stored unchanged, so the map's contents match
                            // what the SDK put in.
                            return super.put(view, adRef);
                        }
                    };
                    // From here on, every put the SDK makes into this static field goes through
                    // the override above.
                    mapField.set(null, newMap);
                } catch (Exception e) {
                    IntegrationUtils.sendErrorForIntegration(
                            decodeMixed('\u4ea6', 1553583052, "", "", "\0\0\0\0").intern(),
                            decodeMixed('\u860a', 881913023, "", "", "\0\0\0\0").intern(),
                            decodeMixed('\0', 0, "", "", "\0\0\0\0").intern(), e);
                }
            }
        });
    }

    private boolean hookAdListener(NativeAd ad) {
        try {
            // The cached field is static and may be set from several threads.
            synchronized (FacebookNativeAdTracker.class) {
                if (listenerField == null) {
                    // The field is looked up on the first ad's class and assumed to fit every
                    // later ad.
                    listenerField = IntegrationUtils.getFirstFieldOfType(ad, AdListener.class);
                    listenerField.setAccessible(true);
                }
            }
            // The listener may be null; the wrapper skips forwarding when its delegate is null.
            AdListener listener = (AdListener) listenerField.get(ad);
            // Skipping ads that are already wrapped keeps nested wrappers from posting each event
            // twice.
            if (!(listener instanceof AdListenerWrapper)) {
                ad.setAdListener(new AdListenerWrapper(listener));

                return true;
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString('\u4481', 29, 26).intern(),
                    decodeString('\0', 34, 91).intern(), decodeString('\u4dba', 8, 83).intern(), e);
        }

        return false;
    }

    /**
     * An inner class, so it can read pendingRequests from the enclosing listener.
     */
    final class AdListenerWrapper implements AdListener {
        private AdListener delegate;
        /**
         * Held weakly so the wrapper does not keep a shown ad from being collected.
         */
        private WeakReference<NativeAd> lastImpressionAd;

        public AdListenerWrapper(AdListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onError(Ad ad, AdError error) {
            if (delegate != null) delegate.onError(ad, error);
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            if (delegate != null) delegate.onAdLoaded(ad);
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            boolean supportedType = ad instanceof NativeAd;
            try {
                switch (supportedType ? 1 : 0) {
                case 1:
                    NativeAd nativeAd = (NativeAd) ad;
                    // Repeated impression callbacks for the same ad instance post one event; a
                    // different ad replaces the reference and posts again.
                    if (lastImpressionAd == null || lastImpressionAd.get() != ad) {
                        lastImpressionAd = new WeakReference<>(nativeAd);

                        // Two objects with the same hash: adData is posted, while impressionData
                        // is saved in pendingRequests for later merges.
                        JSONObject adData = buildAdJson(nativeAd);
                        JSONObject impressionData = buildAdJson(nativeAd);

                        // Drops the earlier entry for this hash, so a stale URL is not merged when
                        // no Uri is found this time.
                        pendingRequests.remove(impressionData.optString(LocalEventConsts.EVENT_KEY_AD_HASH));

                        // Scans the ad's fields for a Uri whose text starts with the decoded
                        // prefix; the result is null when none matches.
                        IntegrationUtils.ObjectField adDataUri = IntegrationUtils.getObjectField(nativeAd, new IntegrationUtils.ObjectFieldChecker() {
                            @Override
                            public boolean check(IntegrationUtils.ObjectField f) {
                                if (f.getField().getType().equals(Uri.class)) {
                                    Uri paramUri = (Uri) f.getValue();
                                    if (paramUri == null) {
                                        return false;
                                    }
                                    String paramUriS = paramUri.toString();
                                    return paramUriS.startsWith(decodeUriPrefix("").intern());
                                }
                                return false;
                            }
                        }, new IntegrationUtils.FieldGetter() {
                            @Override
                            public Field[] get(Object obj) {
                                return IntegrationUtils.getFields(obj);
                            }
                        }, Arrays.asList(new String[]{decodeString('\ue02b', 13, 165).intern()}), 4);

                        String destinationUrl = null;
                        if (adDataUri != null) {
                            destinationUrl = ((Uri) adDataUri.getValue()).toString();
                        }

                        if (destinationUrl != null) {
                            try {
                                impressionData.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, destinationUrl);
                                // For matching URLs, the decoded query parameter is URL-decoded
                                // with the decoded charset name and stored as the final URL.
                                if (destinationUrl.startsWith(decodeString('\0', 17, 0).intern())) {
                                    impressionData.put(LocalEventConsts.EVENT_KEY_FINAL_URL, URLDecoder.decode(IntegrationUtils.getQueryParameter(destinationUrl, decodeString('\0', 4, 17).intern()), decodeString('\0', 5, 21).intern()));
                                }
                            } catch (Exception e) {
                                IntegrationUtils.sendErrorForIntegration(decodeString('\u4481', 29, 26).intern(),
                                        decodeString('\u075f', 28, 55).intern(), decodeString('\u4dba', 8, 83).intern(), e);
                            }
                            pendingRequests.put(impressionData.optString(LocalEventConsts.EVENT_KEY_AD_HASH), impressionData);
                        }

                        // Merges the saved impression entries into the event, so it carries the
                        // destination data when a Uri was found.
                        if (pendingRequests.get(adData.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                            IntegrationUtils.copyJSONEntries(adData, (JSONObject) pendingRequests.get(adData.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                        }

                        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, addAdDataToJson(adData, Advertising.AdType.NATIVE, nativeAd.getPlacementId()));
                    }
                    break;
                default:
                    // Non-native ads only cause an error report; the delegate is still called
                    // below.
                    IntegrationUtils.sendErrorForIntegration(decodeWrapperString("").intern(),
                            decodeWrapperString("").intern(), decodeWrapperString("").intern(), null);
                }
            } catch (Exception e) {
                IntegrationUtils.sendErrorForIntegration(decodeWrapperString("").intern(),
                        decodeWrapperString("").intern(), decodeWrapperString("").intern(), e);
            }
            // Forwarding happens after tracking, even when tracking threw, so the app's listener
            // always gets the callback.
            if (delegate != null) delegate.onLoggingImpression(ad);
        }

        @Override
        public final void onAdClicked(Ad ad) {
            if (ad instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) ad;

                // A click finds the impression's saved entries by the same hash; with none saved,
                // the event holds only the hash.
                JSONObject adData = buildAdJson(nativeAd);

                if (pendingRequests.get(adData.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                    IntegrationUtils.copyJSONEntries(adData, (JSONObject) pendingRequests.get(adData.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                }

                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, addAdDataToJson(adData,
                        Advertising.AdType.NATIVE, nativeAd.getPlacementId()));
            }
            if (delegate != null) delegate.onAdClicked(ad);
        }
    }

    /**
     * The key is the ad's hashCode in hex; a hashCode of 255 gives "ff". A put failure is
     * reported, and the object is returned without the key.
     */
    private static JSONObject buildAdJson(NativeAd nativeAd) {
        JSONObject ret = new JSONObject();
        try {
            ret.put(LocalEventConsts.EVENT_KEY_AD_HASH, Integer.toHexString(nativeAd.hashCode()));
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString('\u4481', 29, 26).intern(),
                    decodeString('\0', 40, 125).intern(), decodeString('\u4dba', 8, 83).intern(), e);
        }
        return ret;
    }

    private static long cipherSeed = 9204701979812581633L;
    private static char[] cipherTable = {
        
    };
    private static long wrapperSeed = 3161599654772520896L;
    private static char mixMask = '\ub94b';
    private static int uriPrefixOffset = 71;

    // XOR-decodes a slice of the cipher table.
    private static String decodeString(char key, int length, int offset) {
        // Character i is cipherTable[offset + i] XOR (i times cipherSeed) XOR key, cut to 16 bits;
        // for i = 0 the seed term is zero, so it is table[offset] XOR key.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (cipherTable[offset + i] ^ i * cipherSeed ^ key);
        }
        return new String(chars);
    }

    // The first character of the input is the key for the remaining ones.
    private static String decodeWrapperString(String s) {
        // Character 0 is the key and is not in the output, so the result is one character shorter
        // than the input.
        char[] chars = s.toCharArray();
        char key = chars[0];
        char[] out = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            // Each character is XORed with its index times the key and with wrapperSeed, then cut
            // to 16 bits.
            out[i - 1] = (char) (chars[i] ^ i * key ^ wrapperSeed);
        }
        return new String(out);
    }

    /**
     * The key and state are cloned before they are changed, so the caller's strings stay
     * unchanged. The key needs at least four characters because index (i + 3) % 4 can reach 3, and
     * the state needs at least three.
     */
    private static String decodeMixed(char keyMask, int stateOffset, String data, String key, String state) {
        char[] stateChars = state.toCharArray();
        char[] keyChars = key.toCharArray();
        char[] dataChars = data.toCharArray();
        char[] keyCopy = keyChars.clone();
        char[] stateCopy = stateChars.clone();
        // keyMask goes only into the first key character and stateOffset only into the third state
        // character, before the loop.
        keyCopy[0] ^= keyMask;
        stateCopy[2] += (char) stateOffset;
        int length = dataChars.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // MixCipher.mixStep runs on each iteration before the key is read, so each output
            // character sees key state updated i + 1 times.
            MixCipher.mixStep(keyCopy, stateCopy, i);
            out[i] = (char) ((long) (dataChars[i] ^ keyCopy[(i + 3) % 4]) ^ mixMask);
        }
        return new String(out);
    }

    // Shifts, rotates and reverses a 7-character encoded prefix.
    private static String decodeUriPrefix(String encoded) {
        // The first seven input characters are used. Each gets +149 and then −71, a net +78 cut to
        // 16 bits.
        char[] source = encoded.toCharArray();
        char[] shifted = new char[7];
        for (int i = 0; i < 7; i++) {
            shifted[i] = (char) (source[i] + 149);
            shifted[i] -= uriPrefixOffset;
        }
        char[] copy = new char[7];
        System.arraycopy(shifted, 0, copy, 0, 7);
        // These two copies rotate left by three. Positions abcdefg become defgabc, and after
        // reversal the result is cbagfed.
        System.arraycopy(copy, 0, shifted, 4, 3);
        System.arraycopy(copy, 3, shifted, 0, 4);
        char[] reversed = new char[7];
        for (int i = 0; i < 7; i++) {
            reversed[i] = shifted[7 - i - 1];
        }
        return new String(reversed);
    }
}
