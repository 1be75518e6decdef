/*
 * Watches views through ah for a descendant of a class named at construction, and hands any
 * WebView inside it to the ai machinery. The constructor resolves the class, then registers an
 * ah.d listener from the main thread. Shown holders are recorded in shownHolders, so each is
 * handled once until removed. onHolderShown searches the holder for a WebView. When none is there
 * yet, AttachOnLayout retries on every layout pass. ˏ() reports true while no holder is recorded.
 */
package com.dralatec.traceback.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.util.List;

public final class af extends ai {

    /**
     * viewClass is a fully qualified name for Class.forName; locator goes to the superclass.
     */
    public af(String viewClass, String locator) {

        super(locator);

        try {
            holderClass = Class.forName(viewClass);
        } catch (ClassNotFoundException e) {
            // If the class cannot be loaded, only a log line is written and no listener is
            // registered, so this tracker never reacts to views.
            LogUtils.LogDebug(decode(28, 0, '\u23d7').intern(), decode(31, 28, '\uf603').intern() + viewClass + decode(2, 59, '\0').intern() + e.getLocalizedMessage());
            return;
        }

        ah watcher = ah.ˊ();
        final af tracker = this;

        ah.d listener = new ah.d() {
            @Override
            public final void ˋ(final View rootView) {
                final View webHolder = tracker.findHolder(rootView, tracker.holderClass);
                // A holder already in shownHolders is skipped, so one shown view is handled once
                // until it is removed.
                if (webHolder == null || tracker.shownHolders.containsKey(webHolder)) {
                    return;
                }

                tracker.shownHolders.put(webHolder, true);
                af.onHolderShown(tracker, webHolder);
            }

            @Override
            public final void ˊ(View view) {
                View webHolder = tracker.findHolder(view, tracker.holderClass);
                if (webHolder == null) {
                    return;
                }

                // remove returns null for holders never recorded, so only previously shown holders
                // reach onHolderRemoved, which receives the removed view rather than the holder.
                Object prev = tracker.shownHolders.remove(webHolder);
                if (prev == null) {
                    return;
                }

                af.onHolderRemoved(tracker, view);
            }
        };

        // the listener is registered on the main thread
        new Handler(Looper.getMainLooper()).post(new ah.Registration(watcher, listener));
    }

    static void onHolderShown(af tracker, View webHolder) {
        tracker.ˎ();
        // The holder is labelled by its hashCode in hex, for example 255 gives "ff".
        tracker.ˏ(Integer.toHexString(webHolder.hashCode()));

        // When all three checks are false, ˏ is called with a null WebView and no search is made.
        if (!tracker.ˊॱ() && !tracker.ʽ() && !tracker.ʼ()) {
            tracker.ˏ(null, webHolder);
        } else {
            WebView webView = tracker.findWebView(webHolder);
            if (webView == null) {
                // the WebView may appear later, wait for a layout pass
                webHolder.addOnLayoutChangeListener(new AttachOnLayout(tracker, webHolder));
                tracker.ˏ(null, webHolder);
            } else {
                tracker.ˊ(webView);
                tracker.ˏ(webView, webHolder);
            }
        }
    }

    static void onHolderRemoved(af tracker, View view) {
        tracker.ˊ(tracker.ˊ(), view);
    }

    static WebView findWebView(af tracker, View view) {
        return tracker.findWebView(view);
    }

    private static char[] encodedChars = {};

    private static long decodeKey = 2525521616013187109L;

    // decodes an obfuscated string from the key table
    private static String decode(int length, int offset, char key) {
        // Char i is the table entry at offset + i XORed with the low 16 bits of i * decodeKey and
        // with key; length sets how many entries are read.
        char[] chars = new char[length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ (i * decodeKey) ^ key);
        }
        return new String(chars);
    }

    @Override
    protected final String ˋ(String content) {
        return ˎ(content);
    }

    private String tag;
    /**
     * The arguments are reordered for the superclass, which also receives null and false. The tag
     * is kept for findWebView, which passes it to ad.ˎ.
     */
    final void ˊ(String script,
                                  boolean debugScripts,
                              boolean debugJsErrors,
                              List<String> debugUrls,
                              String tag,

                              boolean hideBrowserUI,
                              boolean rotatable,
                              List<String> opaqueUrls) {
        super.ˊ(script, debugScripts, debugJsErrors, debugUrls, opaqueUrls, hideBrowserUI, rotatable, null, false);
        this.tag = tag;
    }

    /**
     * Depth-first: each child is tested before its own subtree, and the first whose class is
     * viewClass or a subclass wins. Non-group views yield null.
     */
    private View findHolder(View container, Class viewClass) {
        if (!(container instanceof ViewGroup)) {
            return null;
        }

        ViewGroup group = (ViewGroup) container;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (viewClass.isAssignableFrom(child.getClass())) {
                return child;
            }

            child = findHolder(child, viewClass);
            if (child != null) {
                return child;
            }
        }

        return null;
    }

    private Class holderClass;

    /**
     * Weak keys let a holder that is no longer referenced elsewhere drop out of the map without an
     * explicit removal.
     */
    private java.util.WeakHashMap<View, Boolean> shownHolders = new java.util.WeakHashMap<View, Boolean>();

    private WebView findWebView(View container) {

        boolean require_linear_layout_parent = false;

        List<WebView> webViews = ad.ˎ(container, WebView.class, tag, true, require_linear_layout_parent);
        // Only the first match is used, so a holder with several WebViews attaches to one.
        return webViews.size() > 0 ? webViews.get(0) : null;
    }

    @Override
    protected final void ॱ(WebView webView) {

        // Forwards to the superclass only while ˊॱ() is true, otherwise the WebView is ignored
        // here.
        if (ˊॱ()) {
            super.ॱ(webView);
        }

    }

    @Override
    protected final boolean ˏ() {
        // True exactly when no holder is currently recorded as shown.
        return shownHolders.isEmpty();
    }

    @Override
    protected final boolean ˋ() {
        return false;
    }

    /** Waits for layout passes until the holder's WebView appears, then attaches to it. */
    static final class AttachOnLayout implements View.OnLayoutChangeListener {

        AttachOnLayout(af webViewTracker, View webHolder) {
            this.tracker = webViewTracker;
            this.webHolder = webHolder;
        }

        @Override
        public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                         int oldRight, int oldBottom) {
            WebView webView = af.findWebView(tracker, webHolder);
            if (webView != null) {
                // The listener is removed before attaching, so each holder attaches at most once
                // through this path.
                webHolder.removeOnLayoutChangeListener(this);
                tracker.ˊ(webView);
            }
        }

        private View webHolder;

        private af tracker;
    }
}
