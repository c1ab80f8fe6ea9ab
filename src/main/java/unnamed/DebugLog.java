package unnamed;

import android.util.Log;

/**
 * Log switch of the download code. DEBUG (and its alias enabled) turns on the chatty debug, info
 * and trace lines; warnings and errors are always written.
 */
public class DebugLog {
    public static boolean DEBUG = false;
    public static boolean enabled = DEBUG;

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg), t);
        }
    }

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void trace(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e("DownloadError", String.valueOf(msg));
    }
}
