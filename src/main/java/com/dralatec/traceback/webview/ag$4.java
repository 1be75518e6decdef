package com.dralatec.traceback.webview;

import android.webkit.ValueCallback;

import com.dralatec.traceback.JsCallback;

/**
 * Evaluates code in the executor's WebView and hands the result to the callback.
 */
final class ag$4 implements Runnable, ValueCallback<String> {

    ag$4(ag executor, String code, JsCallback callback) {
        this.ˏ = executor;
        this.ˋ = code;
        this.ˊ = callback;
    }

    @Override
    public final void run() {
        ˏ.ˊ.evaluateJavascript(ˋ, this);
    }

    @Override
    public final void onReceiveValue(String value) {
        ˊ.onResult(value);
    }

    private ag ˏ;
    private String ˋ;
    private JsCallback ˊ;
}
