/*
 * Checks the connect request that ServerRequests sends, and how OrderId numbers events. The
 * numbering wraps at Integer.MAX_VALUE and keeps the last number in the orderId preferences.
 */
package play.war.backoffice.net.requests;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import play.war.backoffice.DeviceInfoHelper;
import play.war.backoffice.net.HTTPRequest;
import play.war.backoffice.server.EventServer;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void connectRequestReachesTheServer() throws Exception {
        EventServer server = new EventServer();
        HTTPRequest.EVENTS_URL = server.url();
        OrderId.initialize(context);
        // The helper gets no OptionStorage here. The request still carries bo_GameUserId 777
        // rather than the id passed in, and types bo_DimensionX as String where AppOpen uses
        // Integer.
        ServerRequests.sendConnectRequest(new DeviceInfoHelper(context, null, "token", "player"));
        EventServer.Event connect = server.awaitEvents(1, 10000).get(0);
        server.stop();
        assertEquals("connect", connect.name);
        assertEquals("token", connect.values.get("bo_AppId"));
        assertEquals("777", connect.values.get("bo_GameUserId"));
        assertEquals("1", connect.values.get("bo_Order"));
        assertEquals("String", connect.types.get("bo_DimensionX"));
    }

    @Test
    public void orderWrapsAfterTheLargestIntAndIsStored() throws Exception {
        SharedPreferences preferences = context.getSharedPreferences("orderId", Context.MODE_PRIVATE);
        // A stored MAX_VALUE makes the next order 0 instead of a negative overflow.
        preferences.edit().putInt("orderId", Integer.MAX_VALUE).commit();
        OrderId.initialize(context);
        assertEquals(0, OrderId.nextOrder());
        // The new number may not be stored yet when nextOrder returns, so this polls for up to 2
        // seconds for 0 before reloading. After reloading, the next order is 1.
        for (int i = 0; i < 100 && preferences.getInt("orderId", -1) != 0; i++) {
            Thread.sleep(20);
        }
        OrderId.initialize(context);
        assertEquals(1, OrderId.nextOrder());
    }
}
