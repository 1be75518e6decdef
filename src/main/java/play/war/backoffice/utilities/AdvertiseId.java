/*
 * Fetches the Google advertising id through AdvertisingIdClient and caches the id, the
 * limit-ad-tracking flag and any error text in a lazily created singleton. initialize does the
 * blocking lookup, while the static getters only read the cached fields. Before a lookup has
 * succeeded, gaid is null and isLimitAdTracking is false.
 */
package play.war.backoffice.utilities;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertiseId {

    private static AdvertiseId instance;

    private String error;
    private String gaid;
    private boolean isLAT;

    public static void initialize(Context context) {
        getInstance().requestGAID(context);
    }

    public static String getGaid() {
        return getInstance().gaid;
    }

    public static String getError() {
        return getInstance().error;
    }

    public static boolean isLimitAdTracking() {
        return getInstance().isLAT;
    }

    private static AdvertiseId getInstance() {
        if (instance == null)
            instance = new AdvertiseId();
        return instance;
    }

    private void requestGAID(Context context) {
        try {
            // Blocks on Play Services, and the library throws IllegalStateException when it is
            // called on the main thread, so initialize belongs on a background thread.
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            isLAT = idInfo.isLimitAdTrackingEnabled();
            // When the user has limited ad tracking, the id is not stored and gaid keeps its
            // previous value, which is null on a first call.
            if (!isLAT)
                gaid = idInfo.getId();
        } catch (IOException e) {
            error = "signaling connection to Google Play Services failed = " + e;
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (IllegalStateException illegalStateError) {
            error = "indicating this method was called on the main thread = " + illegalStateError;
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (GooglePlayServicesNotAvailableException notAvailableError) {
            error = "indicating that Google Play is not installed on this device = " + notAvailableError;
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (GooglePlayServicesRepairableException repairableException) {
            error = "indicating that there was a recoverable error connecting to Google Play Services = " + repairableException;
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        } catch (Exception message) {
            // Any other failure is recorded the same way, so no exception leaves requestGAID.
            error = "AdvertiseId = " + message;
            Log.log("[DeviceInfoHelper][getTotalRAM] Error = " + error);
        }
    }
}
