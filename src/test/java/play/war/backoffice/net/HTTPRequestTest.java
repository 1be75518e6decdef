/*
 * Checks HTTPRequest.sendGet against a local EventServer. It appends the client time as the next
 * numbered parameter and hands each outcome to the listener as a code.
 */
package play.war.backoffice.net;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import play.war.backoffice.server.EventServer;

public class HTTPRequestTest {

    private EventServer server;
    private final List<Integer> codes = new ArrayList<>();
    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void response(String response, int code) {
            codes.add(code);
        }
    };

    @Before
    public void start() throws Exception {
        server = new EventServer();
        HTTPRequest.EVENTS_URL = server.url();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void clientTimeIsTheNextNumberedParameter() throws Exception {
        // Two parameters are numbered, so bo_ClientTime becomes p3. It is typed Integer and given
        // in seconds since the epoch, with 5 seconds of drift allowed.
        HTTPRequest.sendGet("p1name=bo_Name&p1type=String&p1value=Ping&p2name=k&p2type=Long&p2value=5", listener);
        EventServer.Event event = server.awaitEvents(1, 10000).get(0);
        assertEquals(Arrays.asList("bo_Name", "k", "bo_ClientTime"), new ArrayList<>(event.values.keySet()));
        assertEquals("Integer", event.types.get("bo_ClientTime"));
        long seconds = System.currentTimeMillis() / 1000L;
        assertEquals(seconds, Long.parseLong(event.values.get("bo_ClientTime")), 5);
        assertEquals(Arrays.asList(200), codes);
    }

    @Test
    public void failuresReachTheListenerAsCodes() {
        HTTPRequest.sendGet("", listener);
        HTTPRequest.sendGet("not numbered", listener);
        // without a listener the codes are dropped
        HTTPRequest.sendGet("", null);
        HTTPRequest.sendGet("not numbered", null);
        server.stop();
        HTTPRequest.sendGet("p1name=k&p1type=Long&p1value=5", listener);
        // The codes are checked straight after the calls, so sendGet reports to the listener
        // before it returns. The expected codes are -1 for an empty query, the server's 400 for a
        // query without numbered parameters, and -2 once the server is stopped.
        assertEquals(Arrays.asList(-1, 400, -2), codes);
    }
}
