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
        ͺ = locator;
    }

    void ˊ(String script, boolean debugScripts, boolean debugJsErrors, List<String> debugUrls,
           List<String> opaqueUrls, boolean hideBrowserUI, boolean rotatable, Object extra, boolean flag) {
        ʻ = script;
        ʾ = debugScripts;
        ʿ = debugJsErrors;
        ˈ = debugUrls;
        ˉ = opaqueUrls;
        ι = hideBrowserUI;
        ﾞ = rotatable;
        ﾟ = extra;
        ᐝ = flag;
    }

    /** A script is set. */
    final boolean ˊॱ() {
        return ʻ != null;
    }

    final boolean ʽ() {
        return ʾ;
    }

    final boolean ʼ() {
        return ʿ;
    }

    /** Starts a new tracked view. */
    final void ˎ() {
        ˌ = null;
        ᐧ = null;
        ᐨ = null;
    }

    /** Names the tracked view. */
    final void ˏ(String id) {
        ˌ = id;
    }

    /** Records the tracked view shown, with its WebView when there is one. */
    final void ˏ(WebView webView, View view) {
        ᐧ = webView;
        ᐨ = view;
    }

    final String ˊ() {
        return ˌ;
    }

    /** Ends the tracked view of that id. */
    final void ˊ(String id, View view) {
        if (id != null && id.equals(ˌ)) {
            ˎ();
        }
    }

    /** Attaches the JS runtime to the WebView and injects the script. */
    final void ˊ(WebView webView) {
        m.ˊ().ˎ(new ag(webView));
        ॱ(webView);
    }

    protected void ॱ(WebView webView) {
        webView.evaluateJavascript(ˋ(ʻ), null);
    }

    /** The content as it is injected. */
    final String ˎ(String content) {
        return content;
    }

    protected abstract String ˋ(String content);

    protected abstract boolean ˏ();

    protected abstract boolean ˋ();

    private final String ͺ;
    private String ʻ;
    private boolean ʾ;
    private boolean ʿ;
    private List<String> ˈ;
    private List<String> ˉ;
    private boolean ι;
    private boolean ﾞ;
    private Object ﾟ;
    private boolean ᐝ;
    private String ˌ;
    private WebView ᐧ;
    private View ᐨ;
}
