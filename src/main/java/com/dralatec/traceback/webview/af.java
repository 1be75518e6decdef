package com.dralatec.traceback.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.util.List;

public final class af extends ai {

    public af(String viewClass, String locator) {

        super(locator);

        try {
            ˏ = Class.forName(viewClass);
        } catch (ClassNotFoundException e) {
            LogUtils.LogDebug(ॱ(28, 0, '\u23d7').intern(), ॱ(31, 28, '\uf603').intern() + viewClass + ॱ(2, 59, '\0').intern() + e.getLocalizedMessage());
            return;
        }

        ah watcher = ah.ˊ();
        final af tracker = this;

        ah.d listener = new ah.d() {
            @Override
            public final void ˋ(final View rootView) {
                final View webHolder = tracker.ॱ(rootView, tracker.ˏ);
                if (webHolder == null || tracker.ॱ.containsKey(webHolder)) {
                    return;
                }

                tracker.ॱ.put(webHolder, true);
                af.access$6900(tracker, webHolder);
            }

            @Override
            public final void ˊ(View view) {
                View webHolder = tracker.ॱ(view, tracker.ˏ);
                if (webHolder == null) {
                    return;
                }

                Object prev = tracker.ॱ.remove(webHolder);
                if (prev == null) {
                    return;
                }

                af.access$7000(tracker, view);
            }
        };

        // the listener is registered on the main thread
        new Handler(Looper.getMainLooper()).post(new ah$4(watcher, listener));
    }

    static void access$6900(af tracker, View webHolder) {
        tracker.ˎ();
        tracker.ˏ(Integer.toHexString(webHolder.hashCode()));

        if (!tracker.ˊॱ() && !tracker.ʽ() && !tracker.ʼ()) {
            tracker.ˏ(null, webHolder);
        } else {
            WebView webView = tracker.ˊ(webHolder);
            if (webView == null) {
                // the WebView may appear later, wait for a layout pass
                webHolder.addOnLayoutChangeListener(new af$2(tracker, webHolder));
                tracker.ˏ(null, webHolder);
            } else {
                tracker.ˊ(webView);
                tracker.ˏ(webView, webHolder);
            }
        }
    }

    static void access$7000(af tracker, View view) {
        tracker.ˊ(tracker.ˊ(), view);
    }

    static WebView access$7200(af tracker, View view) {
        return tracker.ˊ(view);
    }

    private static char[] ˊ = {};

    private static long ˎ = 2525521616013187109L;

    // decodes an obfuscated string from the key table
    private static String ॱ(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (ˊ[offset + i] ^ (i * ˎ) ^ key);
        }
        return new String(chars);
    }

    @Override
    protected final String ˋ(String content) {
        return ˎ(content);
    }

    private String ˋ;
    final void ˊ(String script,
                                  boolean debugScripts,
                              boolean debugJsErrors,
                              List<String> debugUrls,
                              String tag,

                              boolean hideBrowserUI,
                              boolean rotatable,
                              List<String> opaqueUrls) {
        super.ˊ(script, debugScripts, debugJsErrors, debugUrls, opaqueUrls, hideBrowserUI, rotatable, null, false);
        ˋ = tag;
    }

    private View ॱ(View container, Class viewClass) {
        if (!(container instanceof ViewGroup)) {
            return null;
        }

        ViewGroup group = (ViewGroup) container;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (viewClass.isAssignableFrom(child.getClass())) {
                return child;
            }

            child = ॱ(child, viewClass);
            if (child != null) {
                return child;
            }
        }

        return null;
    }

    private Class ˏ;

    private java.util.WeakHashMap<View, Boolean> ॱ = new java.util.WeakHashMap<View, Boolean>();

    private WebView ˊ(View container) {

        boolean require_linear_layout_parent = false;

        List<WebView> webViews = ad.ˎ(container, WebView.class, ˋ, true, require_linear_layout_parent);
        return webViews.size() > 0 ? webViews.get(0) : null;
    }

    @Override
    protected final void ॱ(WebView webView) {

        if (ˊॱ()) {
            super.ॱ(webView);
        }

    }

    @Override
    protected final boolean ˏ() {
        return ॱ.isEmpty();
    }

    @Override
    protected final boolean ˋ() {
        return false;
    }
}
