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

    private static final ad ˋ = new ad();

    /** hex hash of a tracked view -> its position and size */
    final Map<String, JSONObject> ˊ = new HashMap<>();

    static ad ॱ() {
        return ˋ;
    }

    static void access$6800(JSONObject json, View view) throws JSONException {
        json.put("x", view.getLeft());
        json.put("y", view.getTop());
        json.put("width", view.getWidth());
        json.put("height", view.getHeight());
    }

    static <T> List<T> ˎ(View root, Class<T> type, String tag, boolean track, boolean requireLinearLayoutParent) {
        List<T> found = new ArrayList<>();
        ˎ(root, type, tag, track, requireLinearLayoutParent, found);
        return found;
    }

    private static <T> void ˎ(View view, Class<T> type, String tag, boolean track,
                              boolean requireLinearLayoutParent, List<T> found) {
        if (type.isInstance(view) && (tag == null || tag.equals(view.getTag()))
                && (!requireLinearLayoutParent || view.getParent() instanceof LinearLayout)) {
            found.add(type.cast(view));
            if (track) {
                ˏ(view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ˎ(group.getChildAt(i), type, tag, track, requireLinearLayoutParent, found);
            }
        }
    }

    private static void ˏ(View view) {
        String key = Integer.toHexString(view.hashCode());
        if (!ˋ.ˊ.containsKey(key)) {
            JSONObject json = new JSONObject();
            ˋ.ˊ.put(key, json);
            try {
                access$6800(json, view);
            } catch (JSONException e) {
                i.ˎ("ad", "track", e, false);
            }
            view.addOnLayoutChangeListener(new ad$2(key));
        }
    }
}
