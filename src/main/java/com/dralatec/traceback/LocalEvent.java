package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * A handler of one named local event.
 */
public abstract class LocalEvent {

    public abstract void onEvent(JSONObject data, Object... args);

    /** The argument at index, or null when there is none. */
    protected Object getParam(int index, Object[] args) {
        // Null for a null args array or an index past its end.
        return args != null && index < args.length ? args[index] : null;
    }
}
