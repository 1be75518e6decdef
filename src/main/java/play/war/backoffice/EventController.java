/*
 * Sends analytics events through a persistent queue: each event is first saved to disk by
 * FileSaver, then a single-thread executor sends the oldest saved event with HTTPRequest.sendGet
 * and this object as listener. On HTTP 200 the first line is removed and the next event is tried;
 * on any other code a delayed retry is queued, with the delay doubling up to 100 seconds. Only one
 * request is in flight at a time, and initialize() must run before any other method.
 */
package play.war.backoffice;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import play.war.backoffice.net.HTTPRequest;
import play.war.backoffice.net.ResponseListener;
import play.war.backoffice.utilities.FileSaver;
import play.war.backoffice.utilities.Log;

public class EventController implements ResponseListener {

    private FileSaver saver;
    private ExecutorService service;
    /**
     * Listener handed to HTTPRequest; set to this in initialize().
     */
    private EventController instance;
    /**
     * Set while a request is in flight so trySendEvent starts at most one send; cleared in
     * response before the next attempt, or when no event could be read.
     */
    private volatile boolean hasThread;

    /**
     * Retry delay in milliseconds: 1000, 2000, 4000 … 64000, then 128000 is capped to 100000.
     */
    private volatile int delaySendOffline = 1*1000;

    public void initialize(Context context) {
        instance = this;

        saver = new FileSaver(context);
        service = Executors.newSingleThreadExecutor();
        // Starts sending events saved by an earlier run.
        trySendEvent();
    }

    /**
     * Synchronized together with hasThread so concurrent calls start at most one send.
     */
    public synchronized void trySendEvent() {
        if (!hasThread && saver.hasSavedEvents()) {
            hasThread = true;
            service.submit(new Runnable() {
                @Override
                public void run() {
                    String line = saver.getFirstEvent();
                    if (line == null) {
                        Log.log("[EventController][trySendEvent] getFirstEvent equals null");
                        hasThread = false;
                    } else {
                        // hasThread stays true until response() is called for this request.
                        HTTPRequest.sendGet(line, instance);
                    }
                }
            });
        }
    }

    public void sendEvent(CustomParams arguments) {
        try {
            // Empty parameter sets are dropped. Each event is saved before sending, so it stays on
            // disk until a 200 response removes it.
            if (arguments.size() != 0) {
                String data = arguments.toString();
                if (data != null) {
                    saver.save(data);
                    trySendEvent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void response(String response, int code) {
        // Cleared first so the trySendEvent calls below, or the delayed retry, can start a new
        // send.
        hasThread = false;
        if (code != 200) {
            sleepResendThread();
        } else {
            // Removes the event that was just sent, since the send always takes the first saved
            // line.
            saver.removeFirstLine();
            trySendEvent();
        }
    }

    /**
     * The sleep runs on the single executor thread, so other queued send tasks wait until the
     * delay ends.
     */
    private void sleepResendThread() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.log("[sleepResendThread] delay send = " + delaySendOffline);
                    Thread.sleep(delaySendOffline);

                    delaySendOffline *= 2;

                    if (delaySendOffline > 100*1000) {
                        delaySendOffline = 100*1000;
                    }

                    trySendEvent();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
