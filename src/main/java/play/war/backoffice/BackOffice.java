/*
 * Holds the SDK's parts in static fields that appOpen builds and wires together; every other call
 * except setLogEnable uses them, so appOpen must run first. Each setter sends an update-settings
 * event only when the storage or receiver call returns true, and setLogEnable just sets a static
 * flag.
 */
package play.war.backoffice;

import android.app.Activity;
import android.content.Context;

import play.war.backoffice.net.requests.OrderId;
import play.war.backoffice.utilities.Log;
import play.war.backoffice.utilities.ReferrerReceiver;

/**
 * The SDK's static facade: appOpen creates and joins its parts, the other calls hand on to them.
 */
public class BackOffice {

    private static Context context;
    private static OptionStorage storage;
    private static DeviceInfoHelper deviceInfo;
    private static EventSender eventSender;

    /**
     * Each call builds fresh parts, replacing those from any earlier call, and the Activity itself
     * is kept as the context.
     */
    public static void appOpen(Activity activity, String gameToken, String gameUserId) {
        context = activity;
        storage = new OptionStorage(context);
        deviceInfo = new DeviceInfoHelper(context, storage, gameToken, gameUserId);
        OrderId.initialize(context);
        EventController eventController = new EventController();
        eventController.initialize(context);
        eventSender = new EventSender(deviceInfo, eventController);

        // The advertising id lookup throws on the main thread, so the device fields are read on
        // a thread of their own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // sendAppOpen runs after initialize on this same thread, while appOpen has already
                // returned to its caller.
                deviceInfo.initialize();
                eventSender.sendAppOpen();
            }
        }).start();
    }

    public static void purchase(double amount, String currency, String productId) {
        eventSender.purchase(amount, currency, productId);
    }

    public static void sendEvent(String eventName) {
        eventSender.sendEvent(eventName);
    }

    public static void sendEvent(String eventName, CustomParams params) {
        eventSender.sendEvent(eventName, params);
    }

    public static void setGameUserId(String gameUserId) {
        if (deviceInfo.setGameUserId(gameUserId)) {
            eventSender.sendUpdateSettings();
        }
    }

    public static void setTrackerId(String trackerId) {
        if (storage.setTrackerId(trackerId)) {
            eventSender.sendUpdateSettings();
        }
    }

    public static void setPushToken(String pushToken) {
        if (storage.setPushToken(pushToken)) {
            eventSender.sendUpdateSettings();
        }
    }

    public static void setReferrer(String referrer) {
        // The referrer goes through ReferrerReceiver, using the context that appOpen saved, rather
        // than through the option storage.
        if (ReferrerReceiver.setReferrer(context, referrer)) {
            eventSender.sendUpdateSettings();
        }
    }

    public static void setLogEnable(boolean enable) {
        Log.enableLogs = enable;
    }
}
