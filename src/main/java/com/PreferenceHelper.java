/*
 * Wraps the blinds_preferences file in static boolean and string reads and writes. init must run
 * before any of them, because preferences stays null until then and every method dereferences it.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;

/** Static access to the app's one SharedPreferences file; init runs at application start. */
public final class PreferenceHelper {
    private static final String FILE = "blinds_preferences";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean read(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static String read(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void write(String key, boolean value) {
        // apply() changes the in-memory values at once, so a read straight after sees the new
        // value while the disk write happens later.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void write(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
