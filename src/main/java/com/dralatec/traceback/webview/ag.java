package com.dralatec.traceback.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;

import java.util.Arrays;

/**
 * Runs JS in one WebView, on the main thread, in the order it was handed in.
 */
final class ag {

    final WebView ˊ;

    private final Handler ˋ = new Handler(Looper.getMainLooper());

    ag(WebView webView) {
        ˊ = webView;
    }

    void ˏ(Runnable runnable) {
        ˋ.post(runnable);
    }

    static final class b {

        /** The call text function(a1,a2,...), each argument a JSON literal. */
        static String ˊ(String function, Object[] args) {
            String list = new JSONArray(Arrays.asList(args)).toString();
            return function + "(" + list.substring(1, list.length() - 1) + ")";
        }
    }
}
