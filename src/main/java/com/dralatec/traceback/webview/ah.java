package com.dralatec.traceback.webview;

import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Watches the window root views: it wraps WindowManagerGlobal's list of them, so each one added
 * or removed is told to the listeners.
 */
final class ah {

    interface d {
        void ˋ(View view);

        void ˊ(View view);
    }

    private static ah ˏ;

    final List<d> ˋ = new ArrayList<>();

    List<View> ˊ = new ArrayList<>();

    static synchronized ah ˊ() {
        if (ˏ == null) {
            ˏ = new ah();
        }
        return ˏ;
    }

    @SuppressWarnings("unchecked")
    private ah() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            ˊ = new e(this, (Collection<View>) views.get(instance));
            views.set(instance, ˊ);
        } catch (Exception e) {
            i.ˎ("ah", "root views unavailable", e, false);
        }
    }

    /** The root view list, reporting each add and remove. */
    static final class e extends ArrayList<View> {

        private final ah ˊ;

        e(ah watcher, Collection<View> roots) {
            super(roots);
            ˊ = watcher;
        }

        @Override
        public boolean add(View view) {
            boolean added = super.add(view);
            for (d listener : new ArrayList<>(ˊ.ˋ)) {
                listener.ˋ(view);
            }
            return added;
        }

        @Override
        public View remove(int index) {
            View view = super.remove(index);
            for (d listener : new ArrayList<>(ˊ.ˋ)) {
                listener.ˊ(view);
            }
            return view;
        }
    }
}
