package com.dralatec.traceback.webview;

/**
 * The JS runtime: the one executor of the attached WebView, null while none is attached.
 */
final class m {

    private static final m instance = new m();

    /**
     * volatile, so an executor attached on one thread is seen by calls on another.
     */
    private volatile ag executor;

    static m ˊ() {
        return instance;
    }

    /**
     * Null until attach is called.
     */
    ag ॱ() {
        return executor;
    }

    void attach(ag executor) {
        this.executor = executor;
    }
}
