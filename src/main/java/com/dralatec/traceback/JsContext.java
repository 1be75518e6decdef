package com.dralatec.traceback;

/**
 * Calls a function of a JavaScript module in the SDK's WebView.
 */
public interface JsContext {
    /**
     * Returns at once. The outcome reaches the callback, not the caller.
     */
    void callFunction(JsCallback callback, String functionName, Object... args);
}
