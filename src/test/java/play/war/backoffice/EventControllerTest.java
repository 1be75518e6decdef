/*
 * Checks that EventController keeps events in its file queue, in order, while the server cannot be
 * reached, and sends them on its own once it can.
 */
package play.war.backoffice;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import play.war.backoffice.net.HTTPRequest;
import play.war.backoffice.server.EventServer;
import play.war.backoffice.utilities.FileSaver;

@RunWith(RobolectricTestRunner.class)
public class EventControllerTest {

    private static CustomParams event(String name) {
        CustomParams params = new CustomParams();
        params.putString("bo_Name", name);
        return params;
    }

    @Test
    public void offlineEventsStayQueuedInOrderUntilTheServerAnswers200() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EventServer unreachable = new EventServer();
        // Stopping the server at once yields a URL on which nothing listens, so the sends fail.
        unreachable.stop();
        HTTPRequest.EVENTS_URL = unreachable.url();

        EventController controller = new EventController();
        controller.initialize(context);
        controller.sendEvent(event("First"));
        controller.sendEvent(event("Second"));
        // Gives the controller time to fail and queue both events before the file is read.
        Thread.sleep(300);
        assertEquals(event("First").toString(), new FileSaver(context).getFirstEvent());

        EventServer server = new EventServer();
        // Only the URL changes and no further call is made, so the two events can arrive only
        // through the controller retrying its queue.
        HTTPRequest.EVENTS_URL = server.url();
        List<EventServer.Event> events = server.awaitEvents(2, 20000);
        server.stop();
        assertEquals(2, events.size());
        assertEquals("First", events.get(0).name);
        assertEquals("Second", events.get(1).name);
    }
}
