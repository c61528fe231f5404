package in.kpr.indigorummy.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences (the login stores "accessTokenREST" there).
 */
public class PrefManager {

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }
}
