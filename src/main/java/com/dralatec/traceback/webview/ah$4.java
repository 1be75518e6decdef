package com.dralatec.traceback.webview;

import android.view.View;

import java.util.ArrayList;

/**
 * Registers a listener with the watcher, on the main thread, and tells it of the roots shown.
 */
final class ah$4 implements Runnable {

    ah$4(ah watcher, ah.d listener) {
        this.ˊ = watcher;
        this.ˎ = listener;
    }

    @Override
    public final void run() {
        ˊ.ˋ.add(ˎ);
        for (View root : new ArrayList<>(ˊ.ˊ)) {
            ˎ.ˋ(root);
        }
    }

    private ah ˊ;
    private ah.d ˎ;
}
