package com.dralatec.traceback.webview;

/**
 * The JS runtime: the one executor of the attached WebView, null while none is attached.
 */
final class m {

    private static final m ˋ = new m();

    private volatile ag ˏ;

    static m ˊ() {
        return ˋ;
    }

    ag ॱ() {
        return ˏ;
    }

    void ˎ(ag executor) {
        ˏ = executor;
    }
}
