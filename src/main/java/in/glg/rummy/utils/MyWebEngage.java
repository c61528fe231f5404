package in.glg.rummy.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Screen tracking. The analytics service (WebEngage) is not part of this build, so the screen
 * name is recorded in the Crashlytics stand-in under the key "screen_name" and logged.
 */
public final class MyWebEngage {

    private static final String TAG = MyWebEngage.class.getSimpleName();

    private MyWebEngage() {
    }

    /**
     * Records that the screen {@code screenName} is showing.
     */
    public static void trackScreenNameWE(String screenName, Context context) {
        Crashlytics.setString("screen_name", screenName);
        TLog.d(TAG, "screen: " + screenName);
    }
}
