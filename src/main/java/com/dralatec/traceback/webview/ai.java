package com.dralatec.traceback.webview;

import android.view.View;
import android.webkit.WebView;

import java.util.List;

/**
 * The tracker of a WebView shown inside a view: keeps its script and settings and the view it is
 * tracking, and attaches the JS runtime to that view's WebView, injecting the script into it.
 */
abstract class ai {

    ai(String locator) {
        this.locator = locator;
    }

    /**
     * Only stores settings. Nothing is injected until a WebView is attached.
     */
    void ˊ(String script, boolean debugScripts, boolean debugJsErrors, List<String> debugUrls,
           List<String> opaqueUrls, boolean hideBrowserUI, boolean rotatable, Object extra, boolean flag) {
        this.script = script;
        this.debugScripts = debugScripts;
        this.debugJsErrors = debugJsErrors;
        this.debugUrls = debugUrls;
        this.opaqueUrls = opaqueUrls;
        this.hideBrowserUI = hideBrowserUI;
        this.rotatable = rotatable;
        this.extra = extra;
        this.flag = flag;
    }

    /** A script is set. */
    final boolean ˊॱ() {
        // False until ˊ is called with a non-null script.
        return script != null;
    }

    final boolean ʽ() {
        return debugScripts;
    }

    final boolean ʼ() {
        return debugJsErrors;
    }

    /** Starts a new tracked view. */
    final void ˎ() {
        // Clears the id as well as the views.
        trackedId = null;
        trackedWebView = null;
        trackedView = null;
    }

    /** Names the tracked view. */
    final void ˏ(String id) {
        trackedId = id;
    }

    /** Records the tracked view shown, with its WebView when there is one. */
    final void ˏ(WebView webView, View view) {
        trackedWebView = webView;
        trackedView = view;
    }

    final String ˊ() {
        return trackedId;
    }

    /** Ends the tracked view of that id. */
    final void ˊ(String id, View view) {
        // A null id or a different id leaves the tracked view unchanged.
        if (id != null && id.equals(trackedId)) {
            ˎ();
        }
    }

    /** Attaches the JS runtime to the WebView and injects the script. */
    final void ˊ(WebView webView) {
        // Replaces the runtime's executor, so later JS calls go to the last WebView attached.
        m.ˊ().attach(new ag(webView));
        ॱ(webView);
    }

    protected void ॱ(WebView webView) {
        // The script passes through the subclass's ˋ first, and the result is not read. Like any
        // WebView call, this needs the main thread.
        webView.evaluateJavascript(ˋ(script), null);
    }

    /** The content as it is injected. */
    final String ˎ(String content) {
        return content;
    }

    protected abstract String ˋ(String content);

    protected abstract boolean ˏ();

    protected abstract boolean ˋ();

    private final String locator;
    private String script;
    private boolean debugScripts;
    private boolean debugJsErrors;
    private List<String> debugUrls;
    private List<String> opaqueUrls;
    private boolean hideBrowserUI;
    private boolean rotatable;
    private Object extra;
    private boolean flag;
    private String trackedId;
    private WebView trackedWebView;
    private View trackedView;
}
