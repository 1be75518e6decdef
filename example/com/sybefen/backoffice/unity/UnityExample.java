package com.sybefen.backoffice.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import play.war.backoffice.net.HTTPRequest;
import play.war.backoffice.server.EventServer;

/**
 * Does Unity's part, under Robolectric: the Play Store's install-referrer broadcast, then the calls
 * that the game's C# code makes, against the back-office server stand-in; prints what it received.
 * Run with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * The server receives every event the SDK sends during this run.
     */
    @Test
    public void run() throws Exception {
        EventServer server = new EventServer();
        // Must be set before appOpen, or the first events would go to the default address.
        HTTPRequest.EVENTS_URL = server.url();

        // the Play Store, once the game is installed
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        // Delivers the queued referrer broadcast now, before the game's calls begin.
        shadowOf(Looper.getMainLooper()).idle();

        // Unity, hosting the game
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        // the game's C# code
        BackOfficeUnity.setLogEnable(true);
        BackOfficeUnity.appOpen("game-token", "player-1", "Example GPU");
        // appOpen sends from its own thread. This waits up to 30 s for that first event before the
        // setters, which need its parts, run.
        server.awaitEvents(1, 30000);
        BackOfficeUnity.setTrackerId("tracker-7");
        BackOfficeUnity.setPushToken("push-token-9");
        BackOfficeUnity.setReferrer("utm_source=unity");
        BackOfficeUnity.setGameUserId("player-2");
        BackOfficeUnity.sendEvent("LevelDone", "score=12.5\nno equals sign", "level=3", "mode=hard");
        BackOfficeUnity.sendEvent("Tutorial", null, null, null);
        BackOfficeUnity.purchase(4.99, "EUR", "gems_100");
        BackOfficeUnity.setLogEnable(false);

        // 8 in all is 1 app open + 4 setters + 2 events + 1 purchase. Each setter counts only if
        // it reports a change.
        server.awaitEvents(8, 30000);
        server.stop();
    }
}
