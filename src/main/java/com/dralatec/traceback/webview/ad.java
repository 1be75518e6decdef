/*
 * Walks a view tree depth first, collecting the views of a class, optionally only those with a
 * given tag or a LinearLayout parent. When asked to track, it records each match's bounds in a map
 * keyed by the hex of its hashCode, and a layout listener rewrites that entry on each later
 * layout.
 */
package com.dralatec.traceback.webview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds views of a class under a root, and keeps the position and size of the tracked ones.
 */
final class ad {

    /**
     * This is the single instance whose map both track and LayoutListener use.
     */
    private static final ad instance = new ad();

    /** hex hash of a tracked view -> its position and size */
    final Map<String, JSONObject> ˊ = new HashMap<>();

    static ad ॱ() {
        return instance;
    }

    /**
     * The x and y values are relative to the parent, as getLeft and getTop give them; writing into
     * the same JSONObject overwrites the earlier values.
     */
    static void putBounds(JSONObject json, View view) throws JSONException {
        json.put("x", view.getLeft());
        json.put("y", view.getTop());
        json.put("width", view.getWidth());
        json.put("height", view.getHeight());
    }

    /**
     * Returns the matches in pre-order, each view before its children and children in index order;
     * the list is empty when nothing matches.
     */
    static <T> List<T> ˎ(View root, Class<T> type, String tag, boolean track, boolean requireLinearLayoutParent) {
        List<T> found = new ArrayList<>();
        collect(root, type, tag, track, requireLinearLayoutParent, found);
        return found;
    }

    private static <T> void collect(View view, Class<T> type, String tag, boolean track,
                                    boolean requireLinearLayoutParent, List<T> found) {
        // A null tag matches any view; otherwise the tag must equal the view's tag, so a view
        // whose tag is not that String is skipped.
        if (type.isInstance(view) && (tag == null || tag.equals(view.getTag()))
                && (!requireLinearLayoutParent || view.getParent() instanceof LinearLayout)) {
            found.add(type.cast(view));
            if (track) {
                track(view);
            }
        }
        // A matching ViewGroup is still searched, so matches nested inside it are collected too.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, tag, track, requireLinearLayoutParent, found);
            }
        }
    }

    private static void track(View view) {
        String key = Integer.toHexString(view.hashCode());
        // A key already present is not tracked again, which keeps one listener per key; two views
        // whose hashCodes give the same hex share one entry.
        if (!instance.ˊ.containsKey(key)) {
            JSONObject json = new JSONObject();
            // The entry is put into the map before the bounds are written, so it exists even when
            // putBounds throws.
            instance.ˊ.put(key, json);
            try {
                putBounds(json, view);
            } catch (JSONException e) {
                i.ˎ("ad", "track", e, false);
            }
            // The listener holds only the key and reads the entry from the shared map on each
            // layout.
            view.addOnLayoutChangeListener(new LayoutListener(key));
        }
    }

    /** Keeps the position and size of a tracked view current. */
    static final class LayoutListener implements View.OnLayoutChangeListener {

        LayoutListener(String key) {
            this.key = key;
        }

        @Override
        public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            try {
                JSONObject jsonObject = ad.ॱ().ˊ.get(key);
                ad.putBounds(jsonObject, view);
            } catch (Throwable e) {
                i.ˎ(decode("").intern(), decode("").intern(), e, false);
            }
        }

        private String key;

        private static long decodeKey = 4161291440382269864L;
        private static int lastCounter = 0;
        private static int lastStep = 1;

        // decodes an obfuscated string; the first char is the per-string key
        private static String decode(String str) {
            // counter bookkeeping, does not affect the decoded text
            int counter = lastStep + 71;
            lastCounter = counter % 128;
            if (counter % 2 != 0) {}
            char[] data = str.toCharArray();
            char seed = data[0];
            char[] output = new char[data.length - 1];

            for (int i = 1; i < data.length; i++) {
                int step = lastCounter + 77;
                lastStep = step % 128;
                if (step % 2 == 0) {}
                output[i - 1] = (char) (data[i] ^ (i * seed) ^ decodeKey);
            }

            return new String(output);
        }
    }
}
