/*
 * Collects device, app and user identifiers for analytics events, each through its own getter that
 * catches most platform failures and returns a placeholder, 0 or null instead of throwing. The
 * game user ID is read from and written back to a SharedPreferences file, and tracker ID and push
 * token are read from OptionStorage. The package-private "sended" fields are written and compared
 * by EventSender to detect changed values. initialize() must run first so AdvertiseId is set up
 * before the advertising getters are used; it then logs every value once.
 */
package play.war.backoffice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import play.war.backoffice.utilities.AdvertiseId;
import play.war.backoffice.utilities.Log;
import play.war.backoffice.utilities.ReferrerReceiver;
import play.war.backoffice.utilities.SDKVersion;

public class DeviceInfoHelper {

    private String gameUserId;

    /**
     * Static, so a value set through setGPUName is shared by every instance; it stays null until
     * that call.
     */
    private static String GPUName;

    /**
     * Last values put into an event, written by EventSender and compared with the current values
     * in sendUpdateSettings to decide what to resend.
     */
    String sendedGameUserId;
    String sendedReferrer;
    String sendedTrackerId;
    String sendedPushNotification;

    private String appId;
    private OptionStorage storage;
    private Context context;
    /**
     * Used both as the SharedPreferences file name and as the key inside it.
     */
    private  static String GameUserIdKey = "gameUserId";

    public DeviceInfoHelper(Context context, OptionStorage storage, String appId, String gameUserId) {
        this.context = context;
        this.storage = storage;
        this.appId = appId;
        this.gameUserId = gameUserId;

        // A null argument means "use the persisted ID", so a previously set user survives
        // restarts; if the file has no entry the field stays null.
        if (gameUserId == null) {
            try {
                SharedPreferences sharedPrefs = context.getSharedPreferences(GameUserIdKey, Context.MODE_PRIVATE);
                this.gameUserId = sharedPrefs.getString(GameUserIdKey, null);
                Log.log("Loaded gameUserId = " + this.gameUserId);
            } catch (Exception e) {
                Log.log("[DeviceInfoHelper][DeviceInfoHelper] error = " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Initializes AdvertiseId before logging, because the dump below ends with advertisingId() and
     * limitAdTracking(), which read from it.
     */
    public void initialize() {
        AdvertiseId.initialize(context);

        Log.log("[DeviceInfoHelper][appOpen]");
        Log.log("[DeviceInfoHelper] CLIENT_TIMESTAMP = " + clientTimestamp());
        Log.log("[DeviceInfoHelper] CLIENT_VERSION = " + clientVersion());
        Log.log("[DeviceInfoHelper] SDK_VERSION = " + SDKVersion());
        Log.log("[DeviceInfoHelper] DEVICE_ID = " + deviceId());
        Log.log("[DeviceInfoHelper] PLATFORM_ID = " + platformId());
        Log.log("[DeviceInfoHelper] DEVICE_NAME = " + deviceName());
        Log.log("[DeviceInfoHelper] OS_VERSION = " + OSVersion());
        Log.log("[DeviceInfoHelper] DIMENSION_X = " + dimensionX());
        Log.log("[DeviceInfoHelper] DIMENSION_Y = " + dimensionY());
        Log.log("[DeviceInfoHelper] IS_OFFLINE = " + isOffline());
        Log.log("[DeviceInfoHelper] RAM_SIZE = " + ramSize());
        Log.log("[DeviceInfoHelper] GPU_TYPE = " + GPUType());
        Log.log("[DeviceInfoHelper] REFERRER = " + referrer());
        Log.log("[DeviceInfoHelper] TRACKER_ID = " + trackerId());
        Log.log("[DeviceInfoHelper] PUSH_TOKEN = " + pushToken());
        Log.log("[DeviceInfoHelper] MAC_ADRESS = " + MACAddress());
        Log.log("[DeviceInfoHelper] RANDOM_UID = " + randomUID());
        Log.log("[DeviceInfoHelper] LANGUAGE = " + language());
        Log.log("[DeviceInfoHelper] BUNDLE_ID = " + clientPackageName());
        Log.log("[DeviceInfoHelper] ADVERTISING_ID = " + advertisingId());
        Log.log("[DeviceInfoHelper] LIMIT_AD_TRACKING = " + limitAdTracking());
    }

    public String appId() {
        return appId;
    }

    /**
     * Returns true only when the new ID is non-null and differs from the current one; for example,
     * passing "u1" twice returns true, then false. The flag reflects the in-memory change, and a
     * failed write is only logged.
     */
    public boolean setGameUserId(String gameUserId) {
        boolean sended = false;
        if (gameUserId != null && !gameUserId.equals(this.gameUserId)) {
            sended = true;
            this.gameUserId = gameUserId;
            try {
                SharedPreferences sharedPrefs = context.getSharedPreferences(GameUserIdKey, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(GameUserIdKey, gameUserId);
                // apply() writes asynchronously, so the value is persisted after this method
                // returns.
                editor.apply();
            } catch (Exception e) {
                Log.log("[DeviceInfoHelper][setGameUserId] error = " + e.getLocalizedMessage());
            }
        }
        return sended;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    /**
     * Seconds since the epoch, truncated to int; for example 1700000000123 ms gives 1700000000.
     */
    public int clientTimestamp() {
        return (int)(System.currentTimeMillis() / 1000L);
    }

    public String clientPackageName() {
        String bundleId;
        try {
            bundleId = context.getPackageName();
        } catch (Exception e) {
            bundleId = "Unavailable packageName";
            Log.log("[DeviceInfoHelper][getPackageName] Error = " + e.getMessage());
        }
        return bundleId;
    }

    public String clientVersion() {
        String clientVersion;
        try {
            // Looks up this app's own package; if the lookup fails the version is null rather than
            // a placeholder string.
            clientVersion = context.getPackageManager().getPackageInfo(clientPackageName(), 0).versionName;
        } catch (Exception e) {
            clientVersion = null;
            Log.log("[DeviceInfoHelper][clientVersion] Error = " + e.getMessage());
        }
        return clientVersion;
    }

    public String SDKVersion() {
        return SDKVersion.VERSION;
    }

    public String deviceId() {
        String deviceId;
        try {
            // Settings.Secure.ANDROID_ID, read from the system settings provider.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            deviceId = "Unavailable deviceId";
            Log.log("[DeviceInfoHelper][deviceId] Error = " + e.getMessage());
        }
        return deviceId;
    }

    /**
     * Constant platform code sent with every event as bo_PlatformId.
     */
    public int platformId() {
        return 1;
    }

    public String deviceName() {
        String deviceName;
        try {
            deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        } catch (Exception e) {
            deviceName = "Unavailable deviceName";
            Log.log("[DeviceInfoHelper][deviceName] Error = " + e.getMessage());
        }
        return deviceName;
    }

    public String OSVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Width in pixels from the display metrics; unlike dimensionY it has no try/catch and no
     * API-level branch.
     */
    public int dimensionX() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * On API 17+ getRealSize gives the full display height; older devices fall back to the metrics
     * height. Any exception yields 0.
     */
    public int dimensionY() {
        int dimensionY;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(size);
                dimensionY = size.y;
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                dimensionY = displayMetrics.heightPixels;
            }
        } catch (Exception e) {
            dimensionY = 0;
            Log.log("[DeviceInfoHelper][dimensionY] Error = " + e.getMessage());
        }
        return dimensionY;
    }

    public String advertisingId() {
        return AdvertiseId.getGaid();
    }

    /**
     * True when there is no active network or it is not connected; on an exception the default
     * false is returned.
     */
    public boolean isOffline() {
        boolean isOffline = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isOffline = !(activeNetworkInfo != null && activeNetworkInfo.isConnected());
        } catch (Exception e) {
            Log.log("[DeviceInfoHelper][isOffline] Error = " + e.getMessage());
        }
        return isOffline;
    }

    /**
     * Returns total RAM in MiB. On API 16+ MemoryInfo.totalMem (bytes) is divided by 1048576, e.g.
     * 3221225472 bytes gives 3072; older versions parse /proc/meminfo instead. Failures give 0.
     */
    public int ramSize() {
        int RAMsize;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                float totalRAM = memInfo.totalMem / 1048576.0f;
                RAMsize = (int)totalRAM;
            } catch (Exception e) {
                RAMsize = 0;
                Log.log("[DeviceInfoHelper][ramSize] Error = " + e.getMessage());
            }
        } else {
            RAMsize = getTotalRAM();
        }
        return RAMsize;
    }

    /**
     * Reads only the first line of /proc/meminfo (MemTotal, in kB) and divides it by 1024, so
     * "MemTotal: 2048000 kB" gives 2000.
     */
    public int getTotalRAM() {
        int RAMsize;
        try {
            RandomAccessFile readerProc = new RandomAccessFile("/proc/meminfo", "r");
            String load = readerProc.readLine();
            String digit = "(\\d+)";
            Pattern pattern = Pattern.compile(digit);
            Matcher matcher = pattern.matcher(load);
            String value = "";
            // Keeps the last run of digits on the line; if none is found, value stays "" and
            // parseDouble throws, which the catch turns into 0.
            while (matcher.find()) {
                value = matcher.group(1);
            }
            readerProc.close();
            RAMsize = (int) (Double.parseDouble(value) / 1024.0);
        } catch (Exception e) {
            RAMsize = 0;
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + e.getMessage());
        }
        return RAMsize;
    }

    public String referrer() {
        return ReferrerReceiver.getReferrer(context);
    }

    public String trackerId() {
        return storage.getTrackerId();
    }

    public String pushToken() {
        return storage.getPushToken();
    }

    /**
     * Formats the hardware address of the interface named wlan0 as colon-separated two-digit
     * lowercase hex, e.g. bytes 0x0A,0xFF give "0a:ff". Returns "" when that interface reports no
     * address, and null when no wlan0 exists or enumeration throws.
     */
    public String MACAddress() {
        String mac = null;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        mac = "";
                        break;
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff")
                        // instead of a sign-extended value.
                        String hex = Integer.toHexString(b & 0xFF);
                        if (hex.length() == 0) {
                            hex = "00";
                        } else if(hex.length() == 1) {
                            hex = "0" + hex;
                        }
                        res1.append(hex + ":");
                    }
                    // Drops the trailing ':' left by the loop.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    mac = res1.toString();
                    break;
                }
            }
        }  catch (Exception e) {
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + e.getMessage());
        }
        return mac;
    }

    /**
     * Builds a UUID deterministically from build properties, so every call on one device returns
     * the same string. The high half is the hash of a seven-digit string made from the length mod
     * 10 of each Build field (e.g. BOARD "msm8996" contributes "7"); the low half is the hash of
     * Build.SERIAL.
     */
    public String randomUID() {
        String uuid = null;
        try {
            String id = "" +
                    Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.CPU_ABI.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.MANUFACTURER.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10;

                try {
                    // Read through reflection; if this fails, the hash of the literal "serial" is
                    // used instead, so a UUID is still produced.
                    String serial = Build.class.getField("SERIAL").get(null).toString();
                    uuid = new UUID(id.hashCode(), serial.hashCode()).toString();
                } catch (Exception e) {
                    String serial = "serial";
                    uuid = new UUID(id.hashCode(), serial.hashCode()).toString();
                }
        } catch (Exception e) {
            Log.log("[DeviceInfoHelper][randomUID] Error = " + e.getMessage());
        }
        return uuid;
    }

    /**
     * Two-letter or three-letter ISO language code of the default locale, e.g. "en"; null if it
     * cannot be read.
     */
    public String language() {
        String locale;
        try {
            locale = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + e.getMessage());
            locale = null;
        }
        return locale;
    }

    public boolean limitAdTracking() {
        return AdvertiseId.isLimitAdTracking();
    }

    /**
     * Same value as clientPackageName(); it is sent as bo_BundleId.
     */
    public String bundleId() {
        return clientPackageName();
    }

    public String GPUType() {
        return GPUName;
    }

    /**
     * Static setter, so it can be called before any DeviceInfoHelper exists.
     */
    public static void setGPUName(String GPUName) {
        DeviceInfoHelper.GPUName = GPUName;
    }
}
