package com.dralatec.traceback;

/**
 * Receives the result of a JavaScript call, or why it failed.
 */
public interface JsCallback {
    /**
     * The result comes as text, e.g. "42" for a number.
     */
    void onResult(String result);

    void onError(String error);
}
