/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics SDK), which no registry
 * here serves. Only the member the app calls is provided: setString(key, value), which attaches a
 * key/value to later crash reports. Here the values are kept in memory and can be read back with
 * getStrings() (for tests).
 */
package com.crashlytics.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Crashlytics {

    private static final Map<String, String> STRINGS = new LinkedHashMap<>();

    private Crashlytics() {
    }

    /**
     * Records {@code value} under {@code key}; a later call with the same key replaces it.
     */
    public static void setString(String key, String value) {
        synchronized (STRINGS) {
            STRINGS.put(key, value);
        }
    }

    /**
     * A snapshot of every key set so far.
     */
    public static Map<String, String> getStrings() {
        synchronized (STRINGS) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(STRINGS));
        }
    }
}
