/*
 * Persists the tracker ID and push token in a private SharedPreferences file. The getters return
 * null when a value is missing or cannot be read. The setters write only when the new value
 * differs from the stored one, treating null and "" as equal, and return whether a write happened;
 * any exception makes them return false.
 */
package play.war.backoffice;

import android.content.Context;
import android.content.SharedPreferences;

import play.war.backoffice.utilities.Log;

class OptionStorage {

    private static final String BackOfficeOptions = "bo_options_preferences";
    private static final String TrackerIdKey = "bo_options_tracker_id";
    private static final String PushTokenKey = "bo_options_push_token";
    private SharedPreferences sharedPrefs;
    private Context context;

    OptionStorage(Context context) {
        this.context = context;
        sharedPrefs = context.getSharedPreferences(BackOfficeOptions, Context.MODE_PRIVATE);
    }

    /**
     * For example, if null is stored, setting "" returns false and writes nothing; setting "t1"
     * writes it and returns true.
     */
    boolean setTrackerId(String trackerId) {
        boolean sended = false;
        try {
            sended = compare(getTrackerId(), trackerId);
            if (sended) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(TrackerIdKey, trackerId);
                // apply() persists asynchronously; the in-memory preferences already return the
                // new value for the next getTrackerId call.
                editor.apply();
            }
        } catch (Exception e) {
            Log.log("[OptionStorage][setTrackerId] error = " + e.getLocalizedMessage());
            sended = false;
        }
        return sended;
    }

    String getTrackerId() {
        String id = null;
        try {
            id = sharedPrefs.getString(TrackerIdKey, null);
        } catch (Exception e) {
            Log.log("[OptionStorage][getTrackerId] error = " + e.getLocalizedMessage());
        }
        return id;
    }

    /**
     * Same rules as setTrackerId, applied to the push token key.
     */
    boolean setPushToken(String token) {
        boolean sended = false;
        try {
            sended = compare(getPushToken(), token);
            if (sended) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PushTokenKey, token);
                editor.apply();
            }
        } catch (Exception e) {
            Log.log("[OptionStorage][setPushToken] error = " + e.getLocalizedMessage());
            sended = false;
        }
        return sended;
    }

    String getPushToken() {
        String token = null;
        try {
            token = sharedPrefs.getString(PushTokenKey, null);
        } catch (Exception e) {
            Log.log("[OptionStorage][getPushToken] error = " + e.getLocalizedMessage());
        }
        return token;
    }

    /**
     * Returns true when the values differ, with null and "" treated as equal.
     */
    private boolean compare(String a, String b) {
        if (a == null) {
            a = "";
        }
        if (b == null) {
            b = "";
        }
        return !a.equals(b);
    }
}
