package com.dralatec.traceback.webview;

import android.view.View;
import android.webkit.WebView;

final class af$2 implements View.OnLayoutChangeListener {
    
    af$2(af webViewTracker, View webHolder) {
        this.ˊ = webViewTracker;
        this.ˏ = webHolder;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        WebView webView = af.access$7200(ˊ, ˏ);
        if (webView != null) {
            ˏ.removeOnLayoutChangeListener(this);
            ˊ.ˊ(webView);
        }
    }

    private View ˏ;

    private af ˊ;
}
