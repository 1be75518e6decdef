/*
 * Keeps one referrer string in the private SharedPreferences file "referrer" under the key
 * "referrer". onReceive stores the intent's extra on every broadcast, setReferrer stores a value
 * only when it differs from the saved one, and getReferrer reads it back, returning null if
 * nothing was saved.
 */
package play.war.backoffice.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Referrer receiver, receives referrer using intents and saves it in shared preferences
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String refferer = intent.getStringExtra("referrer");
        Log.log("[ReferrerReceiver][onReceive] Refferer = " + refferer);

        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "referrer", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putString("referrer", refferer);
        // commit writes synchronously before onReceive returns.
        edit.commit();
    }

    public static String getReferrer(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "referrer", Context.MODE_PRIVATE);

        if (sharedPrefs != null)
            return sharedPrefs.getString("referrer", null);
        return null;
    }

    public static boolean setReferrer(Context context, String newReferrer) {
        boolean isChanged = false;
        try {
            String currentReferrer = getReferrer(context);
            // null and "" are treated as equal, so setReferrer(context, null) with nothing saved
            // reports no change, and a null argument that does differ is stored as "".
            if (currentReferrer == null)
                currentReferrer = "";
            if (newReferrer == null)
                newReferrer = "";
            if (!currentReferrer.equals(newReferrer))
                isChanged = true;

            if (isChanged) {
                Log.log("[ReferrerReceiver][setReferrer] Refferer = " + newReferrer);

                SharedPreferences sharedPrefs = context.getSharedPreferences(
                        "referrer", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPrefs.edit();
                edit.putString("referrer", newReferrer);
                edit.commit();
            }
        } catch (Exception e) {
            Log.log("[OptionStorage][setTrackerId] error = " + e.getLocalizedMessage());
            // Any exception makes the method report false.
            isChanged = false;
        }
        return isChanged;
    }
}
