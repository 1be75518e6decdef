/*
 * Builds the parameter sets for analytics events and passes them to EventController for queued
 * sending. Every event gets common fields (app ID, name, platform, UID, timestamp, order number,
 * device ID, MAC, game user ID and, when present, advertising ID). sendAppOpen also adds full
 * device details and records the current push token, referrer, tracker ID and user ID in
 * DeviceInfoHelper's "sended" fields, so that sendUpdateSettings later sends only the values that
 * changed since then.
 */
package play.war.backoffice;

import play.war.backoffice.net.requests.OrderId;

public class EventSender {

    private EventController eventController;
    private DeviceInfoHelper deviceInfo;

    public EventSender(DeviceInfoHelper deviceInfo, EventController eventController) {
        this.deviceInfo = deviceInfo;
        this.eventController = eventController;
    }

    public void sendAppOpen() {
        CustomParams arguments = new CustomParams();

        // Records what this event reports; sendUpdateSettings compares against these fields.
        deviceInfo.sendedGameUserId = deviceInfo.getGameUserId();
        deviceInfo.sendedPushNotification = deviceInfo.pushToken();
        deviceInfo.sendedReferrer = deviceInfo.referrer();
        deviceInfo.sendedTrackerId = deviceInfo.trackerId();

        arguments.putString("bo_AppId", deviceInfo.appId());
        arguments.putString("bo_Name", EventNames.APP_OPEN);
        arguments.putString("bo_GameUserId", deviceInfo.sendedGameUserId);
        arguments.putInteger("bo_PlatformId", deviceInfo.platformId());
        arguments.putString("bo_RandomUID", deviceInfo.randomUID());
        arguments.putString("bo_ClientVersion", deviceInfo.clientVersion());
        arguments.putString("bo_SDKVersion", deviceInfo.SDKVersion());
        arguments.putInteger("bo_Timestamp", deviceInfo.clientTimestamp());
        arguments.putString("bo_DeviceId", deviceInfo.deviceId());
        arguments.putString("bo_DeviceName", deviceInfo.deviceName());
        arguments.putString("bo_OSVersion", deviceInfo.OSVersion());
        arguments.putInteger("bo_DimensionX", deviceInfo.dimensionX());
        arguments.putInteger("bo_DimensionY", deviceInfo.dimensionY());
        arguments.putInteger("bo_RamSize", deviceInfo.ramSize());
        arguments.putString("bo_GpuType", deviceInfo.GPUType());
        arguments.putString("bo_Language", deviceInfo.language());
        arguments.putString("bo_BundleId", deviceInfo.bundleId());
        arguments.putString("bo_Referrer", deviceInfo.sendedReferrer);
        arguments.putString("bo_MACAdress", deviceInfo.MACAddress());
        arguments.putInteger("bo_Order", OrderId.nextOrder());
        arguments.putBoolean("bo_LimitAdTracking", deviceInfo.limitAdTracking());

        // The advertising ID key is omitted entirely when no ID is available.
        if (deviceInfo.advertisingId() != null) {
            arguments.putString("bo_AdvertisingId", deviceInfo.advertisingId());
        }

        arguments.putString("bo_TrackerId", deviceInfo.sendedTrackerId);
        arguments.putString("bo_PushToken", deviceInfo.sendedPushNotification);

        eventController.sendEvent(arguments);
    }

    /**
     * Sends an UpdateSetting event carrying only the fields that differ from the last sent values,
     * and updates those records as it goes. A changed game user ID alone is enough to send,
     * because sendEvent adds bo_GameUserId. If nothing changed, no event is sent.
     */
    public void sendUpdateSettings() {
        CustomParams arguments = new CustomParams();

        if (compare(deviceInfo.sendedPushNotification, deviceInfo.pushToken())) {
            deviceInfo.sendedPushNotification = deviceInfo.pushToken();
            arguments.putString("bo_PushToken", deviceInfo.sendedPushNotification);
        }

        if (compare(deviceInfo.sendedReferrer, deviceInfo.referrer())) {
            deviceInfo.sendedReferrer = deviceInfo.referrer();
            arguments.putString("bo_Referrer", deviceInfo.sendedReferrer);
        }

        if (compare(deviceInfo.sendedTrackerId, deviceInfo.trackerId())) {
            deviceInfo.sendedTrackerId = deviceInfo.trackerId();
            arguments.putString("bo_TrackerId", deviceInfo.sendedTrackerId);
        }

        // Example: only the tracker ID changed, so arguments holds one key and the event is sent
        // with bo_TrackerId plus the common fields.
        if (arguments.size() > 0 || compare(deviceInfo.sendedGameUserId, deviceInfo.getGameUserId())) {
            sendEvent(EventNames.UPDATE_SETTING, arguments);
        }
    }

    public void sendEvent(String eventName) {
        sendEvent(eventName, null);
    }

    /**
     * A null event name sends nothing. A caller's CustomParams is filled in place with the common
     * fields, which replace any same-named keys it held if putString overwrites.
     */
    public void sendEvent(String eventName, CustomParams arguments) {
        if (eventName != null) {
            if (arguments == null) {
                arguments = new CustomParams();
            }

            // Updated on every event, so sendUpdateSettings treats the user ID as already sent
            // after any event.
            deviceInfo.sendedGameUserId = deviceInfo.getGameUserId();
            arguments.putString("bo_AppId", deviceInfo.appId());
            arguments.putString("bo_Name", eventName);
            arguments.putInteger("bo_PlatformId", deviceInfo.platformId());
            arguments.putString("bo_RandomUID", deviceInfo.randomUID());
            arguments.putInteger("bo_Timestamp", deviceInfo.clientTimestamp());
            arguments.putInteger("bo_Order", OrderId.nextOrder());
            arguments.putString("bo_DeviceId", deviceInfo.deviceId());
            arguments.putString("bo_MACAdress", deviceInfo.MACAddress());
            arguments.putString("bo_GameUserId", deviceInfo.sendedGameUserId);

            if (deviceInfo.advertisingId() != null) {
                arguments.putString("bo_AdvertisingId", deviceInfo.advertisingId());
            }

            eventController.sendEvent(arguments);
        }
    }

    /**
     * Purchase fields use keys without the bo_ prefix; the common fields are added by sendEvent.
     */
    public void purchase(double amount, String currency, String productId) {
        CustomParams arguments = new CustomParams();

        arguments.putDouble("Amount", amount);
        arguments.putString("Currency", currency);
        arguments.putString("ProductId", productId);

        sendEvent(EventNames.PURCHASE, arguments);
    }

    /**
     * Returns true when the values differ, with null treated as "", so null and "" count as equal.
     */
    private boolean compare(String a, String b) {
        if (a == null) {
            a = "";
        }
        if (b == null) {
            b = "";
        }
        return !a.equals(b);
    }
}
