package in.glg.rummy.utils;

import android.util.Log;

/**
 * Thin logging helper used by the game screens: forwards to {@link android.util.Log}.
 */
public final class TLog {

    private TLog() {
    }

    /**
     * Logs an error line; a null message is logged as "null".
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs a debug line; a null message is logged as "null".
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
