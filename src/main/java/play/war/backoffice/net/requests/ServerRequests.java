/*
 * Sends the connect event. The values are gathered as strings from a DeviceInfoHelper and the
 * shared order counter, copied into a CustomParams, and its text is passed to HTTPRequest.sendGet
 * with no listener, so the server's reply is ignored and the request runs on the calling thread.
 */
package play.war.backoffice.net.requests;

import java.util.HashMap;
import java.util.Map;

import play.war.backoffice.CustomParams;
import play.war.backoffice.DeviceInfoHelper;
import play.war.backoffice.net.HTTPRequest;

/**
 * Builds the argument map for the connect event from device information and sends it.
 */
public class ServerRequests {
    public static void sendConnectRequest(DeviceInfoHelper deviceInfo) {
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("bo_AppId", deviceInfo.appId());
        arguments.put("bo_Name", "connect");
        arguments.put("bo_GameUserId", "777");
        // Numeric and boolean values are turned into strings because the map holds only strings.
        arguments.put("bo_PlatformId", deviceInfo.platformId() + "");
        arguments.put("bo_RandomUID", deviceInfo.randomUID());
        arguments.put("bo_ClientVersion", deviceInfo.clientVersion());
        arguments.put("bo_SDKVersion", deviceInfo.SDKVersion());
        arguments.put("bo_Timestamp", deviceInfo.clientTimestamp() + "");
        arguments.put("bo_DeviceId", deviceInfo.deviceId());
        arguments.put("bo_DeviceName", deviceInfo.deviceName());
        arguments.put("bo_OSVersion", deviceInfo.OSVersion());
        arguments.put("bo_DimensionX", deviceInfo.dimensionX() + "");
        arguments.put("bo_DimensionY", deviceInfo.dimensionY() + "");
        arguments.put("bo_RamSize", deviceInfo.ramSize() + "");
        arguments.put("bo_GpuType", deviceInfo.GPUType());
        arguments.put("bo_Language", deviceInfo.language());
        arguments.put("bo_BundleId", deviceInfo.bundleId());
        arguments.put("bo_Referrer", deviceInfo.referrer());
        arguments.put("bo_MACAdress", deviceInfo.MACAddress());
        // nextOrder increments and persists the shared counter, so every connect call uses up one
        // order number.
        arguments.put("bo_Order", OrderId.nextOrder() + "");
        // Both advertising fields are sent only when an id is available; otherwise limitAdTracking
        // is left out as well.
        if (deviceInfo.advertisingId() != null) {
            arguments.put("bo_AdvertisingId", deviceInfo.advertisingId());
            arguments.put("bo_LimitAdTracking", Boolean.toString(deviceInfo.limitAdTracking()));
        }

        CustomParams params = new CustomParams();
        // HashMap iteration order is unspecified, so the order in which values reach CustomParams
        // is not fixed.
        for (Map.Entry<String, String> argument : arguments.entrySet()) {
            params.putString(argument.getKey(), argument.getValue());
        }
        HTTPRequest.sendGet(params.toString(), null);
    }
}
