/*
 * Drives BackOfficeUnity's static entry points under Robolectric and checks, through a local
 * EventServer, the events each call sends. HTTPRequest.EVENTS_URL is pointed at a fresh server
 * before each test. That server collects events for the whole test, so counts and indexes are
 * cumulative, with AppOpen at index 0.
 */
package com.sybefen.backoffice.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import play.war.backoffice.net.HTTPRequest;
import play.war.backoffice.server.EventServer;
import play.war.backoffice.server.EventServer.Event;
import play.war.backoffice.utilities.Log;

/** The jobs, as Unity's C# code calls them, against the back-office server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeUnityTest {

    private EventServer server;

    @Before
    public void start() throws Exception {
        server = new EventServer();
        // EVENTS_URL is a static field, so it must be repointed before anything sends. The
        // server's URL already ends in '?', so a query can be appended to it directly.
        HTTPRequest.EVENTS_URL = server.url();
        // BackOfficeUnity reads UnityPlayer.currentActivity, so it must hold a set-up activity
        // before appOpen runs.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private List<Event> await(int count) throws InterruptedException {
        // awaitEvents returns every event received so far, not only the new ones. So count is the
        // running total for the test, and the size check fails if there are too few or too many
        // within 20 seconds.
        List<Event> events = server.awaitEvents(count, 20000);
        assertEquals(count, events.size());
        return events;
    }

    private Event appOpen(String gameUserId) throws InterruptedException {
        BackOfficeUnity.appOpen("token", gameUserId, "gpu");
        return await(1).get(0);
    }

    @Test
    public void appOpenSendsTheDeviceFields() throws Exception {
        Event appOpen = appOpen("player");
        assertEquals("AppOpen", appOpen.name);
        assertEquals("token", appOpen.values.get("bo_AppId"));
        assertEquals("player", appOpen.values.get("bo_GameUserId"));
        assertEquals("gpu", appOpen.values.get("bo_GpuType"));
        assertEquals("1", appOpen.values.get("bo_Order"));
        assertEquals("Integer", appOpen.types.get("bo_DimensionX"));
        assertEquals("Boolean", appOpen.types.get("bo_LimitAdTracking"));
        // no Play Services here: the lookup fails and no advertising id is sent
        assertFalse(appOpen.values.containsKey("bo_AdvertisingId"));
    }

    @Test
    public void purchaseSendsAmountCurrencyAndProduct() throws Exception {
        appOpen("player");
        BackOfficeUnity.purchase(4.99, "EUR", "gems");
        // Index 1, because the AppOpen sent just before holds index 0.
        Event purchase = await(2).get(1);
        assertEquals("Purchase", purchase.name);
        assertEquals("4.99", purchase.values.get("Amount"));
        assertEquals("Double", purchase.types.get("Amount"));
        assertEquals("EUR", purchase.values.get("Currency"));
        assertEquals("gems", purchase.values.get("ProductId"));
    }

    @Test
    public void customEventTypesEachLineAndSkipsOneWithoutEquals() throws Exception {
        appOpen("player");
        // The last three arguments each hold key=value lines split by newlines. The line without
        // '=' is dropped, and name=a=b splits at its first '=' into the value a=b. The custom keys
        // come first, in argument order, before bo_AppId.
        BackOfficeUnity.sendEvent("Level", "score=1.5\nno equals", "level=3", "mode=hard\nname=a=b");
        // With null for every line argument the event carries only the built-in fields, so
        // bo_AppId is its first key.
        BackOfficeUnity.sendEvent("Bare", null, null, null);
        BackOfficeUnity.sendEvent("Mode", null, null, "mode=easy");
        List<Event> events = await(4);
        Event level = events.get(1);
        assertEquals(Arrays.asList("score", "level", "mode", "name", "bo_AppId"),
                Arrays.asList(level.values.keySet().toArray()).subList(0, 5));
        assertEquals("Double", level.types.get("score"));
        assertEquals("3", level.values.get("level"));
        assertEquals("Long", level.types.get("level"));
        assertEquals("a=b", level.values.get("name"));
        Event bare = events.get(2);
        assertEquals("Bare", bare.name);
        assertEquals("bo_AppId", bare.values.keySet().iterator().next());
        assertEquals("easy", events.get(3).values.get("mode"));
    }

    @Test
    public void settingsSendWhatChangedAndSurviveARestart() throws Exception {
        appOpen("player");
        // The repeated tracker id sends nothing, and neither does setGameUserId with the id
        // appOpen already sent. That is why six calls give only four events after AppOpen, five in
        // all.
        BackOfficeUnity.setTrackerId("tracker");
        BackOfficeUnity.setTrackerId("tracker");
        BackOfficeUnity.setPushToken("push");
        BackOfficeUnity.setReferrer("referrer");
        BackOfficeUnity.setGameUserId("player");
        BackOfficeUnity.setGameUserId("other");
        List<Event> events = await(5);
        assertEquals("tracker", events.get(1).values.get("bo_TrackerId"));
        assertEquals("push", events.get(2).values.get("bo_PushToken"));
        assertFalse(events.get(2).values.containsKey("bo_TrackerId"));
        assertEquals("referrer", events.get(3).values.get("bo_Referrer"));
        assertEquals("UpdateSetting", events.get(4).name);
        assertEquals("other", events.get(4).values.get("bo_GameUserId"));

        // a restart: the queue of the first start is done once its file is removed
        File queue = new File(UnityPlayer.currentActivity.getFilesDir(), "Events.txt");
        // Polls for up to 2 seconds (200 × 10 ms) until Events.txt is deleted, which happens once
        // its queued events are all sent. This keeps the second appOpen from starting against a
        // half-sent queue.
        for (int i = 0; i < 200 && queue.exists(); i++) {
            Thread.sleep(10);
        }
        // A null user id makes appOpen fall back to the stored one. So 'other', set after the
        // first start, comes back together with the stored tracker id, push token and referrer.
        BackOfficeUnity.appOpen("token", null, "gpu");
        Event reopened = await(6).get(5);
        assertEquals("AppOpen", reopened.name);
        assertEquals("other", reopened.values.get("bo_GameUserId"));
        assertEquals("tracker", reopened.values.get("bo_TrackerId"));
        assertEquals("push", reopened.values.get("bo_PushToken"));
        assertEquals("referrer", reopened.values.get("bo_Referrer"));
    }

    @Test
    public void setLogEnableSwitchesTheDebugLog() {
        // Log.log writes under the tag backOfficeDebug only while logging is enabled, so ShadowLog
        // must hold the first message and not the second.
        BackOfficeUnity.setLogEnable(true);
        Log.log("on");
        BackOfficeUnity.setLogEnable(false);
        Log.log("off");
        assertEquals(1, ShadowLog.getLogsForTag("backOfficeDebug").size());
        assertEquals("on", ShadowLog.getLogsForTag("backOfficeDebug").get(0).msg);
    }

    @Test
    public void installReferrerBroadcastIsSentWithAppOpen() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        // Idling the main looper delivers the broadcast before appOpen runs, so the referrer is
        // already known when AppOpen is built.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store", appOpen("player").values.get("bo_Referrer"));
    }
}
