package com.dralatec.traceback;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reflection and JSON helpers that the integrations use to find their ad SDK's state.
 */
public final class IntegrationUtils {

    /**
     * Integrations only add to these lists, always under the class lock.
     */
    private static final List<JSONObject> viewListeners = new ArrayList<>();
    private static final List<JSONObject> activityListeners = new ArrayList<>();

    /** A field of an object together with its value. */
    public static final class ObjectField {
        private final Field field;
        private final Object value;

        ObjectField(Field field, Object value) {
            this.field = field;
            this.value = value;
        }

        public Field getField() {
            return field;
        }

        public Object getValue() {
            return value;
        }
    }

    public interface ObjectFieldChecker {
        boolean check(ObjectField objectField);
    }

    public interface FieldGetter {
        Field[] get(Object obj);
    }

    /**
     * Both masks are 0, so any modifiers match.
     */
    public static Field getFirstFieldOfType(Class cls, Class type) {
        return getFirstFieldOfType(cls, type, 0, 0);
    }

    public static Field getFirstFieldOfType(Object obj, Class type) {
        return getFirstFieldOfType(obj.getClass(), type);
    }

    /**
     * The first declared field of that type whose modifiers hold all of required and none of
     * excluded, made accessible; null when there is none.
     */
    public static Field getFirstFieldOfType(Class cls, Class type, int required, int excluded) {
        // Only fields that cls declares itself, in the order reflection gives, which is
        // unspecified.
        for (Field field : cls.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // A field of a subtype of type matches too. With required STATIC and excluded FINAL,
            // only a static non-final field matches.
            if (type.isAssignableFrom(field.getType()) && (modifiers & required) == required
                    && (modifiers & excluded) == 0) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    public static Field[] getFields(Object obj) {
        return getFields(obj, false);
    }

    /** The object's declared fields, and with superclasses those of each superclass too. */
    public static Field[] getFields(Object obj, boolean superclasses) {
        List<Field> fields = new ArrayList<>();
        // Without superclasses the loop runs once. With them, subclass fields come before
        // superclass fields.
        for (Class cls = obj.getClass(); cls != null; cls = superclasses ? cls.getSuperclass() : null) {
            fields.addAll(Arrays.asList(cls.getDeclaredFields()));
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * The first field that the checker accepts, looking into the values of fields whose class
     * name starts with one of the prefixes, down to depth levels; null when none is accepted.
     */
    public static ObjectField getObjectField(Object obj, ObjectFieldChecker checker, FieldGetter getter,
                                             List<String> prefixes, int depth) {
        if (obj == null) {
            return null;
        }
        // A field that can't be read is skipped without a log.
        for (Field field : getter.get(obj)) {
            Object value;
            try {
                field.setAccessible(true);
                value = field.get(obj);
            } catch (Exception e) {
                continue;
            }
            ObjectField objectField = new ObjectField(field, value);
            // A field is checked before its value is searched, so a match nearer obj wins. The
            // search is depth-first in field order.
            if (checker.check(objectField)) {
                return objectField;
            }
            // Only values whose class name starts with a prefix are entered. Depth 0 checks just
            // obj's own fields, and depth also bounds cycles.
            if (value != null && depth > 0 && startsWithAny(value.getClass().getName(), prefixes)) {
                ObjectField found = getObjectField(value, checker, getter, prefixes, depth - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean startsWithAny(String name, List<String> prefixes) {
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The value of the object's first String field that matches the regex, or null. */
    public static String getFirstString(Object obj, String regex) {
        // The whole value must match, not just a part of it. Superclass fields are searched too.
        Pattern pattern = Pattern.compile(regex);
        for (Field field : getFields(obj, true)) {
            try {
                field.setAccessible(true);
                Object value = field.get(obj);
                if (value instanceof String && pattern.matcher((String) value).matches()) {
                    return (String) value;
                }
            } catch (Exception e) {
                // A field that fails is logged and the search goes on.
                LogUtils.LogError("IntegrationUtils", "getFirstString " + field + ": " + e);
            }
        }
        return null;
    }

    public static String getQueryParameter(String url, String name) {
        return Uri.parse(url).getQueryParameter(name);
    }

    /** A copy of the object; an empty one for null. */
    public static JSONObject copyJSONObject(JSONObject from) {
        JSONObject copy = new JSONObject();
        if (from != null) {
            copyJSONEntries(copy, from);
        }
        return copy;
    }

    /** Puts each entry of from into into. */
    public static void copyJSONEntries(JSONObject into, JSONObject from) {
        // This is a shallow copy, so nested objects and arrays are shared. A key already in into
        // takes the new value.
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                into.put(key, from.opt(key));
            } catch (JSONException e) {
                LogUtils.LogError("IntegrationUtils", "copyJSONEntries " + key + ": " + e);
            }
        }
    }

    /**
     * Only logs. The error text is appended when there is one.
     */
    public static void sendErrorForIntegration(String tag, String message, String integration, Throwable error) {
        LogUtils.LogError(tag, integration + ": " + message + (error != null ? " " + error : ""));
    }

    /** Registers an integration's description of the ad views that it tracks. */
    public static synchronized void setupViewListeners(JSONObject description) {
        viewListeners.add(description);
    }

    /** Registers an integration's description of the ad activities that it tracks. */
    public static synchronized void setupActivityListener(JSONObject description) {
        activityListeners.add(description);
    }
}
