/*
 * Routes debug messages to Logcat only while enableLogs is true, and it starts out false; warning
 * always writes.
 */
package play.war.backoffice.utilities;

public class Log {

    public static boolean enableLogs = false;

    public static void log(String text) {
        if (enableLogs)
            android.util.Log.d("backOfficeDebug",text);
    }

    public static void warning(String text) {
        // warnings are always on
        android.util.Log.w("backOffice",text);
    }
}
