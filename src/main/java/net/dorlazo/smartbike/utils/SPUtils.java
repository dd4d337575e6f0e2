/*
 * Wraps one private SharedPreferences file so every screen reads and writes the same keys. Each
 * put opens an editor and ends it with apply, which updates memory at once and writes to disk in
 * the background.
 */
package net.dorlazo.smartbike.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description SharedPreferences 工具类, one preferences file for the whole app
 */

public class SPUtils {

    private static final String FILE_NAME = "smartbike_prefs";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is unset, so callers can call equals and length on the result.
     */
    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // A read right after apply already sees the new value, because apply updates the in-memory
        // map first.
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * Returns 0 when the key is unset.
     */
    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }
}
