/*
 * Implements a TracebackListener for the com.facebook.ads SDK, reading its AdSdkVersion and
 * DisplayAdController classes by reflection. The static block fills the string table and builds
 * the constants before any method runs, and every literal comes from decodeString. initialize
 * creates the three helpers. addAdDataToJson stamps an event with the ad string, ad type and
 * version metadata. isFacebookAdUrl and isEncodedAdUrl classify URLs by prefix, and findAdString
 * searches an ad object's fields for a string matching a regex.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.internal.AdSdkVersion;
import com.facebook.ads.internal.DisplayAdController;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.TracebackListener;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookTracebackListener implements TracebackListener {

    /**
     * Built in the static block by joining fixed pieces with the destination URL, final URL and
     * click source keys from LocalEventConsts.
     */
    static final String eventTemplate;

    // the prefix of the integration's ad URLs, the first that isFacebookAdUrl reads
    static final String adUrlPrefix;

    HashMap pendingRequests = new HashMap();

    /**
     * These three are set only in initialize, so they are null until it runs.
     */
    private FacebookAudienceIntegration adInitializer;
    private FacebookAdHelper adHelper;
    private FacebookNativeAdTracker adEventSender;

    @Override
    public void initialize(Context context) {
        adInitializer = new FacebookAudienceIntegration();
        adHelper = new FacebookAdHelper();
        adEventSender = new FacebookNativeAdTracker();
    }

    @Override
    public String getListenerName() { return decodeString('\0', 8, 0).intern(); }

    @Override
    public String getListenerVersion() { return decodeString('\u6e5c', 5, 8).intern(); }

    @Override
    public String getSdkVersion() {
        String result = null;
        try {
            // Reads the first String field of AdSdkVersion; get(null) works only for a static
            // field. Any Throwable, such as a missing class or field, leaves the result null.
            result = (String) IntegrationUtils.getFirstFieldOfType(AdSdkVersion.class,String.class).get(null);
        }
        catch(Throwable e){}

        return result;
    }

    @Override
    public String getMinSdkVersion() { return decodeString('\u2648', 6, 13).intern(); }

    @Override
    public String getMaxSdkVersion() { return decodeString('\u83d1', 6, 19).intern();  }

    @Override
    public void shutdown() {

    }

    /**
     * Mutates and returns the same object. If a JSONException is thrown, it is logged and the keys
     * put before the failure stay. A null adType stores null, which org.json treats as removing
     * the key.
     */
    final JSONObject addAdDataToJson(JSONObject data, Advertising.AdType adType, String adString) {
        try {
            data.put(decodeString('\u075b', 11, 25).intern(), adString);
            data.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adType!=null?adType.getValue():null);
            data.put(LocalEventConsts.EVENT_KEY_INTEGRATION, getListenerName());
            data.put(LocalEventConsts.EVENT_KEY_IV, getListenerVersion());
            data.put(LocalEventConsts.EVENT_KEY_SIV, getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\0', 25, 36).intern(), decodeString('\0', 27, 61).intern() + e.getLocalizedMessage());
        }

        return data;
    }

    /**
     * A null or empty URL gives false. A URL with either prefix is still rejected when its
     * URL-decoded form starts with one of the encoded-URL prefixes.
     */
    static boolean isFacebookAdUrl(String url) {
        boolean result = false;

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(decodeString('\u6227', 12, 88).intern())
                    || url.startsWith(decodeString('\0', 16, 100).intern())) {
                if (!isEncodedAdUrl(url)) result = true;
            }
        }

        return result;
    }

    static boolean isEncodedAdUrl(String text) {
        boolean result = false;

        String url = text;
        try {
            // If decoding throws, the raw text is tested instead.
            url = URLDecoder.decode(text, decodeString('\0', 5, 116).intern());
        } catch (Exception e) { }

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(decodeString('\u4e69', 58, 121).intern())
                    || url.startsWith(decodeString('\0', 59, 179).intern())) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The checker accepts a field whose non-null value yields a string from getFirstStringValue.
     * The getter lists only declared fields, not inherited ones. One field name and a limit of 4
     * are passed to getObjectField. The value that is found is run through getFirstStringValue
     * again to get the result.
     */
    final String findAdString(Object obj) {
        IntegrationUtils.ObjectField result = IntegrationUtils.getObjectField(
                obj,
                new IntegrationUtils.ObjectFieldChecker() {
                    @Override
                    public final boolean check(IntegrationUtils.ObjectField objectField) {
                        boolean result = false;
                        if (objectField.getValue() != null && FacebookTracebackListener.getFirstStringValue(objectField.getValue()) != null) {
                            result = true;
                        }

                        return result;
                    }
                },
                new IntegrationUtils.FieldGetter() {
                    @Override
                    public final Field[] get(Object obj) { return obj.getClass().getDeclaredFields(); }
                },
                Arrays.asList(new String[]{decodeString('\u354e', 13, 238).intern()}),
                4
        );

        return result!=null?getFirstStringValue(result.getValue()):null;
    }

    /**
     * When DisplayAdController loads, only its instances are searched, and any other object gives
     * null. The String fallback runs only when that class is absent and throws
     * NoClassDefFoundError. It then uses matches, so the whole string must fit the regex.
     */
    private static String getFirstStringValue(Object obj) {
        String regex = decodeString('\u9dd6', 12, 251).intern();

        try {
            if (DisplayAdController.class.isInstance(obj)) return IntegrationUtils.getFirstString(obj, regex);

            return null;
        } catch (NoClassDefFoundError e) {
            if (String.class.isInstance(obj)) {
                String str = (String)obj;
                if (Pattern.compile(regex).matcher(str).matches()) {
                    return str;
                }
            }
        }
        return null;
    }

    private static char[] decodeTable;
    private static long decodeSeed;
    private static void initDecodeTable() {
        decodeSeed = (-3915778551370231117L);
        decodeTable = new char[]{};
    }

    /**
     * Output character i is decodeTable[offset + i] XOR the low 16 bits of (i * decodeSeed XOR
     * key), so for i = 0 it is just the table entry XOR key. offset + length must stay within the
     * table.
     */
    private static String decodeString(char key, final int length, int offset) {
        final char[] charArray = new char[length];
        int i = 0;
        while (i < length) {
            // recover the value
            charArray[i] = (char) (decodeTable[offset + i] ^ ((i*decodeSeed)^key));
            i++;
        }
        return new String(charArray);
    }

    static {
        // This must run first because every decodeString call below reads decodeTable and
        // decodeSeed.
        initDecodeTable();
        adUrlPrefix = decodeString('\u6227', 12, 88).intern();
        eventTemplate = decodeString('\ud095', 547, 263).intern() + LocalEventConsts.EVENT_KEY_DESTINATION_URL + decodeString('\0', 18, 810).intern()
                + decodeString('\0', 45, 828).intern() + decodeString('\0', 16, 873).intern() + LocalEventConsts.EVENT_KEY_FINAL_URL
                + decodeString('\0', 16, 889).intern() + decodeString('\0', 5, 905).intern() + decodeString('\u15ad', 15, 910).intern()
                + LocalEventConsts.EVENT_KEY_CLICK_SOURCE + decodeString('\u20b5', 10, 925).intern()
                + decodeString('\u5e09', 4, 935).intern() + decodeString('\u7461', 64, 939).intern() + decodeString('\u2059', 16, 1003).intern()
                + decodeString('\u85c8', 18, 1019).intern() + decodeString('\uf3bd', 3, 1037).intern() + decodeString('\u2029', 6, 1040).intern();
    }
}
