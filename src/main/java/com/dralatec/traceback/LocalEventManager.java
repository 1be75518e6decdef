/*
 * Keeps a static map from event name to its handler list: register appends a handler, and post
 * looks the name up and calls each handler in registration order with the data and no extra
 * arguments.
 */
package com.dralatec.traceback;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted local event to the handlers registered under its name.
 */
public final class LocalEventManager {

    private static final Map<String, List<LocalEvent>> handlers = new ConcurrentHashMap<>();

    public static void register(String name, LocalEvent handler) {
        // computeIfAbsent creates each list once even when registrations race, and a handler
        // registered twice is called twice.
        handlers.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public static void post(String name, JSONObject data) {
        List<LocalEvent> named = handlers.get(name);
        if (named != null) {
            for (LocalEvent handler : named) {
                handler.onEvent(data);
            }
        }
    }
}
