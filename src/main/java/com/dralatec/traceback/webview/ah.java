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

    private static ah instance;

    final List<d> listeners = new ArrayList<>();

    List<View> roots = new ArrayList<>();

    /**
     * Synchronized, so the window list is wrapped only once.
     */
    static synchronized ah ˊ() {
        if (instance == null) {
            instance = new ah();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private ah() {
        try {
            // On any failure, roots stays an empty list and no window is ever reported.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object globalInstance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // The copy keeps the roots already shown, so Registration can report them.
            roots = new RootViews(this, (Collection<View>) views.get(globalInstance));
            views.set(globalInstance, roots);
        } catch (Exception e) {
            i.ˎ("ah", "root views unavailable", e, false);
        }
    }

    /** The root view list, reporting each add and remove. */
    static final class RootViews extends ArrayList<View> {

        private final ah watcher;

        RootViews(ah watcher, Collection<View> roots) {
            super(roots);
            this.watcher = watcher;
        }

        @Override
        public boolean add(View view) {
            // Listeners are told after the view is in the list.
            boolean added = super.add(view);
            // Listeners are copied first, so the list may change while they are told.
            for (d listener : new ArrayList<>(watcher.listeners)) {
                listener.ˋ(view);
            }
            return added;
        }

        @Override
        public View remove(int index) {
            // Listeners hear of a removal after the view has left the list.
            View view = super.remove(index);
            for (d listener : new ArrayList<>(watcher.listeners)) {
                listener.ˊ(view);
            }
            return view;
        }
    }

    /**
     * Registers a listener with the watcher, on the main thread, and tells it of the roots shown.
     */
    static final class Registration implements Runnable {

        Registration(ah watcher, ah.d listener) {
            this.watcher = watcher;
            this.listener = listener;
        }

        @Override
        public final void run() {
            // The listeners list isn't synchronized, so this must run on the main thread with the
            // list's other uses.
            watcher.listeners.add(listener);
            for (View root : new ArrayList<>(watcher.roots)) {
                listener.ˋ(root);
            }
        }

        private ah watcher;
        private ah.d listener;
    }
}
