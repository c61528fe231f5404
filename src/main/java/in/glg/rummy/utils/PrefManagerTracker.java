package in.glg.rummy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the game-event tracker values (user id, table id, event timestamps ...) in their own
 * SharedPreferences file until they are posted.
 */
public final class PrefManagerTracker {

    private static final String PREF_NAME = "rummy_event_tracker";

    private PrefManagerTracker() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Removes every tracker value.
     */
    public static void clearPreferences(Context context) {
        prefs(context).edit().clear().apply();
    }
}
