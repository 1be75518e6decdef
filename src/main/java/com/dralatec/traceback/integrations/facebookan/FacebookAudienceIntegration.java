package com.dralatec.traceback.integrations.facebookan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Integrates with Facebook Audience Network for user level Advertising event tracking
 */
@SuppressWarnings("rawtypes")
final class FacebookAudienceIntegration extends FacebookTracebackListener {

    // tables used to decode the obfuscated strings of this class
    private static char[] encodedChars;
    private static long charKey;

    private static final char DIGRAPH_WIDTH = '\u0003';
    private static final char[] DIGRAPH_TABLE = {};

    private static final int ACTION_LENGTH_BIAS = 9;
    private static final int ACTION_CHAR_BIAS = 434197643;
    private static final byte[] ACTION_DATA = {};
    private static final int ACTION_INDEX_BIAS = 274855923;

    private Advertising.AdType adType;
    private String placementId;
    private JSONObject extraData;
    private String clickUrl;
    private boolean clicked;
    private JSONObject adData;

    private AdActionReceiver receiver;

    static {
        initStringTable();
    }

    FacebookAudienceIntegration(){
        IntegrationUtils.setupActivityListener(buildAdPayload(AudienceNetworkActivity.class.getName()));
        // display
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decode(0, 1, '\uaaf1').intern()
                + decode(1, 18, '\u6fcc').intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject payload, Object... args) {
                final Activity activity = (Activity) getParam(1, args);
                boolean isAdActivity = isFullscreenActivity(activity) || isInterstitialActivity(activity) ||
                        isVideoActivity(activity) ||
                        getAdType(activity) == AudienceNetworkActivity.Type.REWARDED_VIDEO;
                if (isAdActivity){
                    if (!isInterstitialActivity(activity) || !attachInterstitialListener(activity)){
                        final String keyExtra = findAdKeyExtra(activity);
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(decode(650, 48, '\u8ab6').intern() + keyExtra);
                        intentFilter.addAction(decode(698, 40, '\u0789').intern() + keyExtra);
                        intentFilter.addAction(decode(738, 40, '\ub212').intern() + keyExtra);
                        intentFilter.addAction(decode(778, 38, '\u5ec9').intern() + keyExtra);
                        intentFilter.addAction(decode(816, 36, '\0').intern() + keyExtra);
                        intentFilter.addAction(decode(852, 46, '\u3970').intern() + keyExtra);
                        intentFilter.addAction(decode(898, 41, '\ub46c').intern() + keyExtra);
                        intentFilter.addAction(decode(939, 39, '\0').intern() + keyExtra);
                        intentFilter.addAction(decode(978, 38, '\u89a3').intern() + keyExtra);
                        intentFilter.addAction(decode(1016, 42, '\0').intern() + keyExtra);
                        intentFilter.addAction(decode(1058, 57, '\0').intern() + keyExtra);
                        intentFilter.addAction(decode(1115, 54, '\u6920').intern() + keyExtra);
                        intentFilter.addAction(decode(1169, 53, '\u72ca').intern() + keyExtra);
                        receiver = new AdActionReceiver(keyExtra);
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                        localBroadcastManager.registerReceiver(receiver, intentFilter);
                    }

                    adData = IntegrationUtils.copyJSONObject(payload);
                    adData.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                    clickUrl = null;
                    clicked = false;

                    if (isFullscreenActivity(activity) || isInterstitialActivity(activity)) {
                        adType = Advertising.AdType.INTERSTITIAL;
                    } else if (isVideoActivity(activity)){
                        adType = Advertising.AdType.VIDEO;
                    } else {
                        adType = Advertising.AdType.REWARDED_VIDEO;
                    }
                    placementId = findReceiverKey(activity, findAdKeyExtra(activity));
                    extraData = null;
                    LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED,
                            addAdDataToJson(payload, adType, placementId));

                    JSONObject ad = extractAdPayload(activity);
                    if (ad != null) {
                        try{ad.put(LocalEventConsts.EVENT_KEY_AD_HASH, payload.optString(LocalEventConsts.EVENT_KEY_AD_HASH, null));}
                        catch (JSONException e) {}
                        recordImpressionExtra(ad);
                    }
                } else if (getAdType(activity) == AudienceNetworkActivity.Type.BROWSER) {
                    LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_DISPLAYED,
                            addAdDataToJson(payload, adType, placementId));
                }
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA + decode(0, 1, '\uaaf1').intern()
                + decode(1, 18, '\u6fcc').intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject payload, Object... args) {
                recordImpressionExtra(payload);
            }
        });

        // click
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decode(0, 1, '\uaaf1').intern()
                + decode(1, 18, '\u6fcc').intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject payload, Object... args) {
                String urlStr = payload.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);
                if (!TextUtils.isEmpty(urlStr)) {
                    clickUrl = urlStr;
                }
                if (isFacebookAdUrl(urlStr)) {
                    if (extraData != null) {
                        IntegrationUtils.copyJSONEntries(payload, extraData);
                    }
                    LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                            addAdDataToJson(payload, adType, placementId));
                    clicked = true;
                }
            }
        });

        // closed
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + decode(0, 1, '\uaaf1').intern()
                + decode(1, 18, '\u6fcc').intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject payload, Object... args) {
                Activity activity = (Activity) getParam(1, args);

                if (isFullscreenActivity(activity) || isInterstitialActivity(activity) ||
                        isVideoActivity(activity) ||
                        getAdType(activity) == AudienceNetworkActivity.Type.REWARDED_VIDEO) {
                    if (extraData != null) {
                        IntegrationUtils.copyJSONEntries(payload, extraData);
                    }

                    LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED,
                            addAdDataToJson(payload, adType, placementId));

                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                    localBroadcastManager.unregisterReceiver(receiver);
                } else if (getAdType(activity) == AudienceNetworkActivity.Type.BROWSER) {
                    LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_CLOSED,
                            addAdDataToJson(payload, adType, placementId));
                }
            }
        });
    }

    private static String decode(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * charKey ^ key);
        }
        return new String(chars);
    }

    private static String decodeDigraphs(char[] encoded) {
        char[] table = DIGRAPH_TABLE;
        char width = DIGRAPH_WIDTH;
        char[] decoded = new char[7];
        decoded[6] = (char) (encoded[6] - 88);
        for (int i = 0; i < 6; i += 2) {
            int first = encoded[i];
            int second = encoded[i + 1];
            if (first == second) {
                decoded[i] = (char) (first - 88);
                decoded[i + 1] = (char) (second - 88);
                continue;
            }
            int firstRow = first / width;
            int firstCol = first % width;
            int secondRow = second / width;
            int secondCol = second % width;
            if (firstCol == secondCol) {
                int prevFirstRow = (firstRow + width - 1) % width;
                int prevSecondRow = (secondRow + width - 1) % width;
                decoded[i] = table[prevFirstRow * width + firstCol];
                decoded[i + 1] = table[prevSecondRow * width + secondCol];
            } else if (firstRow == secondRow) {
                int prevFirstCol = (firstCol + width - 1) % width;
                int prevSecondCol = (secondCol + width - 1) % width;
                decoded[i] = table[prevFirstCol + firstRow * width];
                decoded[i + 1] = table[prevSecondCol + secondRow * width];
            } else {
                decoded[i] = table[firstRow * width + secondCol];
                decoded[i + 1] = table[firstCol + secondRow * width];
            }
        }
        return new String(decoded);
    }

    private static String decodeShuffled(long key, char[] encoded) {
        char[] shuffled = new char[encoded.length];
        int head = 0;
        int tail = 4;
        for (int i = 0; i < encoded.length; i++) {
            if ((key >>> i & 1L) == 1L && head < 4 || tail >= shuffled.length) {
                shuffled[head] = encoded[i];
                head++;
            } else {
                shuffled[tail] = encoded[i];
                tail++;
            }
        }
        for (int i = 4; i < shuffled.length; i++) {
            long mixed = shuffled[i] ^ shuffled[i % 4];
            shuffled[i] = (char) ((i - 4) * key ^ mixed);
        }
        return new String(shuffled, 4, shuffled.length - 4);
    }

    private static String decodeActionString(int lengthOffset, int indexOffset, int charOffset) {
        StringBuilder builder = new StringBuilder();
        int length = lengthOffset + ACTION_LENGTH_BIAS;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            length = (byte) (ACTION_DATA[ACTION_INDEX_BIAS + indexOffset] + ACTION_LENGTH_BIAS);
        }
        if (length > 0) {
            int index = indexOffset + length - 2 + ACTION_INDEX_BIAS + (lengthFromTable ? 1 : 0);
            char c = (char) (ACTION_CHAR_BIAS + charOffset);
            builder.append(c);
            for (int i = 1; i < length; i++) {
                c = (char) (ACTION_DATA[index] + c);
                index--;
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private static JSONObject buildAdPayload(String adClass) {
        JSONObject ad = new JSONObject();
        try {
            ad.put(decode(19, 14, '\u5e58').intern(), adClass);
            ad.put(decode(33, 14, '\0').intern(), decode(1, 18, '\u6fcc').intern());
            ad.put(decode(47, 10, '\u525f').intern(), adUrlPrefix);
            ad.put(decode(57, 16, '\0').intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decode(73, 35, '\u3395').intern(), decode(108, 29, '\0').intern() + e
                    + decode(137, 3, '\0').intern() + e.getLocalizedMessage());
        }
        return ad;
    }

    private static boolean isVideoActivity(Activity activity) {
        AudienceNetworkActivity.Type adType = getAdType(activity);
        return adType != null && (adType.toString().equals(decode(140, 5, '\u21f9').intern())
                || adType.toString().equals(decode(145, 17, '\u818b').intern()));
    }

    private static boolean isFullscreenActivity(Activity activity) {
        AudienceNetworkActivity.Type adType = getAdType(activity);
        return adType != null && (adType.toString().equals(decode(162, 7, '\u5682').intern())
                || adType.toString().equals(decode(169, 21, '\ude3a').intern()));
    }

    private static boolean isInterstitialActivity(Activity activity) {
        AudienceNetworkActivity.Type adType = getAdType(activity);
        return adType != null && (adType.toString().equals(decode(190, 6, '\u60da').intern())
                || adType.toString().equals(decode(196, 25, '\0').intern())
                || adType.toString().equals(decode(221, 25, '\0').intern())
                || adType.toString().equals(decode(246, 28, '\0').intern()));
    }

    private static AudienceNetworkActivity.Type getAdType(Activity activity) {
        AudienceNetworkActivity.Type adType = null;
        try{
            adType = (AudienceNetworkActivity.Type)activity.getIntent().getExtras().get(decode(274, 8, '\u80b0').intern());
        } catch (Exception e){
            IntegrationUtils.sendErrorForIntegration(decode(73, 35, '\u3395').intern(), decode(282, 27, '\0').intern(),
                    decode(309, 8, '\0').intern(), e);
        }
        return adType;
    }

    private JSONObject extractAdPayload(Activity activity) {
        if (isInterstitialActivity(activity)){
            return extractInterstitialPayload(activity);
        }
        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        String payload = null;

        if (extras != null) {
            Object data = extras.get(decode(317, 34, '\0').intern());
            if (data == null) {
                data = extras.get(decode(351, 6, '\0').intern());
            }

            if (data instanceof String) {
                payload = (String)data;
            } else if (data instanceof byte[]) {
                payload = gunzipToString((byte[])data);
            }
        }

        if (payload == null) {
            IntegrationUtils.ObjectField field = IntegrationUtils.getObjectField(activity, new InterstitialFieldChecker(this),
                    new ReflectedFieldsGetter(this), Arrays.asList(new String[]{decode(1249, 13, '\u544f').intern()}), 4);
            payload = field != null? (String)field.getValue() : null;
        }

        if (payload != null) {
            String[] strings = payload.split(decode(357, 7, '\uc20b').intern());
            String finalUrl = null;
            String destUrl = null;

            // the first parameter matching either pattern decides the result
            for (String s: strings) {
                String k = s.split(decode(364, 4, ')').intern())[0];
                Pattern pattern1 = Pattern.compile(decode(368, 19, '\0').intern());
                Matcher match1 = pattern1.matcher(k);
                if (match1.matches()) {
                    destUrl = decode(357, 7, '\uc20b').intern() + match1.group(1);
                    break;
                } else {
                    Pattern pattern2 = Pattern.compile(decode(387, 23, '\0').intern());
                    Matcher match2 = pattern2.matcher(k);
                    if (!match2.matches()) {
                        continue;
                    }
                    destUrl = decode(357, 7, '\uc20b').intern() + match2.group(1);
                    finalUrl = decodeUrlParam(destUrl);
                    break;
                }
            }
            if (destUrl != null) {
                return buildDestinationJson(destUrl, finalUrl, decode(410, 4, '\0').intern());
            }
        }

        return null;
    }


    private static JSONObject buildDestinationJson(String destinationUrl, String finalUrl, String source) {
        JSONObject json = new JSONObject();
        try {
            json.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, destinationUrl);
            json.put(LocalEventConsts.EVENT_KEY_FINAL_URL, finalUrl);
            json.put(LocalEventConsts.EVENT_KEY_IMP_EXTRA_SOURCE, source);
        } catch (JSONException e) {
        }
        return json;
    }

    private static String decodeUrlParam(String urlParamSegment) {
        String encodedUrl = null;
        try {
            if (!urlParamSegment.startsWith(decode(414, 12, '\u9e91').intern())) {
                encodedUrl = urlParamSegment.substring(urlParamSegment.indexOf(decode(426, 5, '\0').intern()) + 5);
                return URLDecoder.decode(encodedUrl, decode(431, 5, '\0').intern());
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decode(73, 35, '\u3395').intern(), decode(436, 22, '\0').intern(),
                    decode(309, 8, '\0').intern(), e);
        }
        return encodedUrl;
    }

    private JSONObject extractInterstitialPayload(Activity activity) {
        AudienceNetworkActivity.Type adType = getAdType(activity);

        if (adType != null
                && (adType.toString().equals(decode(190, 6, '\u60da').intern())
                || adType.toString().equals(decode(196, 25, '\0').intern()))){
            IntegrationUtils.ObjectField field = IntegrationUtils.getObjectField(activity, new IntegrationUtils.ObjectFieldChecker() {
                    @Override
                    public boolean check(IntegrationUtils.ObjectField field) {
                        if (field.getField().getType().equals(String.class) && field.getValue() != null) {
                            String value = (String)field.getValue();
                            return value.startsWith(decodeDigraphs("".toCharArray()).intern());
                            }
                        return false;
                     }
                    },new IntegrationUtils.FieldGetter() {
                        @Override
                        public Field[] get(Object o) {
                            return IntegrationUtils.getFields(o, true);
                        }
                    }, Arrays.asList(new String[]{decode(1249, 13, '\u544f').intern()}), 4);

            if (field != null) {
                String destinationUrl = (String) field.getValue();
                return buildDestinationJson(destinationUrl, decodeUrlParam(destinationUrl), decode(458, 6, '\uded2').intern());
            }
            return null;
        }
        return extractListPayload(activity);
    }

    private static JSONObject extractListPayload(Activity activity) {
        Object value = activity.getIntent().getExtras().get(decode(464, 14, '\u15d4').intern());
        if (value != null) {
            try {
                Field field = IntegrationUtils.getFirstFieldOfType(value.getClass(), List.class);
                List list = (List) field.get(value);
                if (list != null) {
                    for (Object o : list) {
                        String urlString = IntegrationUtils.getFirstString(o, decode(478, 9, '\ucd52').intern());
                        String finalUrl = IntegrationUtils.getQueryParameter(urlString, decode(487, 4, '\u8c82').intern());
                        return buildDestinationJson(urlString, finalUrl, decode(491, 6, '\0').intern());
                    }
                }
            } catch (Exception e) {
                IntegrationUtils.sendErrorForIntegration(decode(73, 35, '\u3395').intern(),
                        decode(497, 49, '\uff12').intern() + e.getLocalizedMessage(), decode(309, 8, '\0').intern(), e);
            }
        }
        return null;
    }

    private static String gunzipToString(byte[] compressed) {
        String decoded = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
            GZIPInputStream gIn = new GZIPInputStream(bis);
            decoded = readStreamToString(gIn);
            gIn.close();
            bis.close();
        } catch (Exception e) {
        }
        return decoded;
    }

    private static String readStreamToString(GZIPInputStream st) throws IOException {
        StringWriter writer = new StringWriter();
        InputStreamReader reader = new InputStreamReader(st);
        char[] buffer = new char[4096];
        for (int count; (count = reader.read(buffer)) != -1; ) {
            writer.write(buffer, 0, count);
        }
        String content = writer.toString();
        writer.close();
        reader.close();
        return content;
    }

    private void recordImpressionExtra(JSONObject payload) {
        if (extraData == null) {
            if (payload.has(LocalEventConsts.EVENT_KEY_FINAL_URL) ||
                    payload.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL) ||
                    payload.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
                extraData = IntegrationUtils.copyJSONObject(payload);
                extraData.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA,
                        addAdDataToJson(payload, adType, placementId));
            }
        }
    }

    private static String findAdKeyExtra(Activity activity) {
        try {
            String[] possibleExtras = new String[] {decode(546, 8, '\ub838').intern(), decode(554, 22, '\0').intern(),
                    decode(576, 30, '\uadc1').intern()};
            for (String extra: possibleExtras) {
                Bundle extras = activity.getIntent().getExtras();
                if (extras.containsKey(extra)) {
                    return extras.getString(extra);
                }
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decode(73, 35, '\u3395').intern(),
                    decode(606, 44, '\0').intern() + e.getLocalizedMessage(), decode(309, 8, '\0').intern(), e);
        }
        return null;
    }

    private boolean attachInterstitialListener(Activity activity) {
        boolean success = false;
        try {
            IntegrationUtils.ObjectField field = IntegrationUtils.getObjectField(activity,
                    new IntegrationUtils.ObjectFieldChecker() {
                        @Override
                        public boolean check(IntegrationUtils.ObjectField field) {
                            return field.getField().getType().equals(InterstitialAd.class) && field.getValue() != null;
                        }
                    },new IntegrationUtils.FieldGetter() {
                        @Override
                        public Field[] get(Object o) {
                            return IntegrationUtils.getFields(o, true);
                        }
                    }
                    , Arrays.asList(new String[]{decode(1249, 13, '\u544f').intern()}), 9);
            if (field != null) {
                InterstitialAd interstitialAd = (InterstitialAd) field.getValue();
                Field adListenerField = IntegrationUtils.getFirstFieldOfType(field.getValue(), InterstitialAdListener.class);
                InterstitialAdListener listener = (InterstitialAdListener) adListenerField.get(interstitialAd);
                if (!(listener instanceof InterstitialListenerWrapper)) {
                    interstitialAd.setAdListener(new InterstitialListenerWrapper(listener));
                }
                success = true;
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decode(73, 35, '\u3395').intern(), decode(1222, 27, '\0').intern(),
                    decode(309, 8, '\0').intern(), e);
        }
        return success;
    }

    private String findReceiverKey(Activity activity, String keyExtra) {
        try {
            BroadcastReceiver receiver;
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
            List<Object> receivers = new ArrayList<Object>();
            for (Field receiversField : getHashMapFields()) {
                receiversField.setAccessible(true);
                HashMap<?, ?> receiverMap = (HashMap<?, ?>) receiversField.get(manager);
                receivers.addAll(receiverMap.keySet());
            }
            for (Object r: receivers) {
                receiver = (BroadcastReceiver)r;
                String className = receiver.getClass().getName();
                if (!className.startsWith(decode(1262, 10, '\0').intern())) {
                    String receiverKeyExtra = null;
                    if (keyExtra != null) {
                        receiverKeyExtra = IntegrationUtils.getFirstString(receiver, decode(1272, 20, '\0').intern());
                    }
                    if (keyExtra != null && keyExtra.equals(receiverKeyExtra)) {
                        return findAdString(receiver);
                    }
                }
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decode(73, 35, '\u3395').intern(), decode(1292, 24, '\0').intern(),
                    decode(309, 8, '\0').intern(), e);
        }
        return null;
    }

    private static ArrayList<Field> getHashMapFields() {
        ArrayList<Field> fields = new ArrayList<Field>();
        for (Field receiversField : LocalBroadcastManager.class.getDeclaredFields()) {
            if (!receiversField.getType().equals(HashMap.class)) {
                continue;
            }
            if (!receiversField.getGenericType().toString().contains(decode(1316, 17, '\0').intern())) {
                continue;
            }
            fields.add(receiversField);
        }

        return fields;
    }

    private static void initStringTable() {
        charKey = -3933819412585602709L;
        encodedChars = new char[]{};
    }

    final class InterstitialListenerWrapper implements InterstitialAdListener {
        private InterstitialAdListener delegate;

        InterstitialListenerWrapper(InterstitialAdListener delegate){
            this.delegate = delegate;
        }

        @Override
        public void onError(Ad ad, AdError adError){
            if (delegate != null) {
                delegate.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad){
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            String url = extraData == null ? null : extraData.optString(LocalEventConsts.EVENT_KEY_DESTINATION_URL, null);
            final String clickSource = decodeShuffled(-3552423193399064300L, "".toCharArray()).intern();
            JSONObject payload = IntegrationUtils.copyJSONObject(adData);
            try {
                payload.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, clickSource);
                payload.put(LocalEventConsts.EVENT_KEY_CLICK_URL, url);
            } catch (JSONException e) {
            }
            if (extraData != null) {
                IntegrationUtils.copyJSONEntries(payload, extraData);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                    addAdDataToJson(payload, adType, placementId));
            if (delegate != null){
                delegate.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad){
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad){
            if (delegate != null) {
                delegate.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad){
            if (ad instanceof InterstitialAd) {
                ((InterstitialAd)ad).setAdListener(delegate);
            }
            if (delegate != null) {
                delegate.onInterstitialDismissed(ad);
            }
        }
    }

    final class AdActionReceiver extends BroadcastReceiver {
        private String actionKey;

        public AdActionReceiver(String actionKey){
            this.actionKey = actionKey;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String[] parts = intent.getAction().split(decodeActionString(-8, -274855923, -434197585).intern());
            String event = parts[0];
            String actionKey = parts[1];

            if (actionKey.equals(this.actionKey)) {
                if (event == null) {
                     return;
                }
                if (decodeActionString(28, -274855923, -434197544).intern().equals(event)) {
                    if (!clicked) {
                        if (isEncodedAdUrl(clickUrl)) {
                            clickUrl = null;
                        }
                        String clickSource = decodeActionString(-7, -274855887, -434197545).intern();
                        JSONObject payload = IntegrationUtils.copyJSONObject(adData);
                        try {
                            payload.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, clickSource);
                            payload.put(LocalEventConsts.EVENT_KEY_CLICK_URL, clickUrl);
                        } catch (JSONException e) {
                        }
                        if (extraData != null) {
                            IntegrationUtils.copyJSONEntries(payload, extraData);
                        }
                        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                                addAdDataToJson(payload, adType, placementId));
                    }
                } else if (decodeActionString(30, -274855886, -434197544).intern().equals(event)
                        || decodeActionString(29, -274855848, -434197544).intern().equals(event)) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                } else if (decodeActionString(36, -274855811, -434197544).intern().equals(event)) {
                    LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_STARTED, addAdDataToJson(IntegrationUtils.copyJSONObject(adData), adType, placementId));
                } else if (decodeActionString(32, -274855767, -434197544).intern().equals(event)) {
                    JSONObject payload = IntegrationUtils.copyJSONObject(adData);
                    if (extraData != null) {
                        IntegrationUtils.copyJSONEntries(payload, extraData);
                    }
                    LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_COMPLETED, addAdDataToJson(payload, adType, placementId));
                } else if (decodeActionString(47, -274855727, -434197544).intern().equals(event)) {
                    LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_SKIPPED, addAdDataToJson(IntegrationUtils.copyJSONObject(adData), adType, placementId));
                }
            }
        }
    }
}
