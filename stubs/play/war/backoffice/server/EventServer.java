package play.war.backoffice.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the back-office server (not available): serves HandleEvent.php on 127.0.0.1 and a
 * free port. Each GET's numbered parameters (p1name, p1type, p1value, p2name...) are read back
 * into an event, which is kept, printed and answered with 200; a query without numbered
 * parameters gets 400.
 */
public class EventServer {

    private static final Pattern PARAMETER = Pattern.compile("p(\\d+)(name|type|value)=(.*)");

    private final HttpServer server;
    private final List<Event> events = new ArrayList<>();

    public EventServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/HandleEvent.php", this::handle);
        server.start();
    }

    /** The address to put in front of an event's query. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/HandleEvent.php?";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Event event = parse(exchange.getRequestURI().getRawQuery());
        // answered before the event is kept, so that whoever waits for it finds it answered
        exchange.sendResponseHeaders(event != null ? 200 : 400, -1);
        exchange.close();
        if (event != null) {
            System.out.println("[EventServer] " + event);
            synchronized (events) {
                events.add(event);
                events.notifyAll();
            }
        }
    }

    static Event parse(String query) throws UnsupportedEncodingException {
        Map<Integer, String[]> numbered = new TreeMap<>();
        for (String part : query == null ? new String[0] : query.split("&")) {
            Matcher matcher = PARAMETER.matcher(part);
            if (matcher.matches()) {
                String[] parameter = numbered.computeIfAbsent(Integer.valueOf(matcher.group(1)), k -> new String[3]);
                int field = "name".equals(matcher.group(2)) ? 0 : "type".equals(matcher.group(2)) ? 1 : 2;
                parameter[field] = URLDecoder.decode(matcher.group(3), "UTF-8");
            }
        }
        if (numbered.isEmpty()) {
            return null;
        }
        Event event = new Event();
        for (String[] parameter : numbered.values()) {
            event.values.put(parameter[0], parameter[2]);
            event.types.put(parameter[0], parameter[1]);
        }
        event.name = event.values.get("bo_Name");
        return event;
    }

    /** Waits up to timeoutMillis until count events have arrived, and returns those there are. */
    public List<Event> awaitEvents(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (events) {
            while (events.size() < count && System.currentTimeMillis() < end) {
                events.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(events);
        }
    }

    /** One received event: its name (bo_Name) and each parameter's value and type, in order. */
    public static class Event {
        public String name;
        public final Map<String, String> values = new LinkedHashMap<>();
        public final Map<String, String> types = new LinkedHashMap<>();

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(String.valueOf(name));
            for (Map.Entry<String, String> value : values.entrySet()) {
                text.append("\n    ").append(value.getKey()).append(" (").append(types.get(value.getKey()))
                        .append(") = ").append(value.getValue());
            }
            return text.toString();
        }
    }
}
