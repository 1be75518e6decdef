package com.dralatec.traceback.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;

import org.json.JSONArray;

import java.util.Arrays;

/**
 * Runs JS in one WebView, on the main thread, in the order it was handed in.
 */
final class ag {

    final WebView webView;

    /**
     * Bound to the main looper, so posted work runs on the main thread in posting order, as
     * WebView calls need.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    ag(WebView webView) {
        this.webView = webView;
    }

    /**
     * Returns at once; the runnable runs later on the main thread.
     */
    void ˏ(Runnable runnable) {
        handler.post(runnable);
    }

    static final class b {

        /** The call text function(a1,a2,...), each argument a JSON literal. */
        static String ˊ(String function, Object[] args) {
            // JSONArray writes each argument as a JSON literal, and the brackets are cut off.
            // ("fn", [1, "a\"b", null]) gives fn(1,"a\"b",null).
            String list = new JSONArray(Arrays.asList(args)).toString();
            return function + "(" + list.substring(1, list.length() - 1) + ")";
        }
    }

    /**
     * Evaluates code in the executor's WebView and hands the result to the callback.
     */
    static final class Evaluation implements Runnable, ValueCallback<String> {

        Evaluation(ag executor, String code, JsCallback callback) {
            this.executor = executor;
            this.code = code;
            this.callback = callback;
        }

        @Override
        public final void run() {
            // Run this on the main thread, through the executor's handler.
            executor.webView.evaluateJavascript(code, this);
        }

        @Override
        public final void onReceiveValue(String value) {
            // value is the result as JSON text, e.g. "42". onError is never called from here.
            callback.onResult(value);
        }

        private ag executor;
        private String code;
        private JsCallback callback;
    }
}
