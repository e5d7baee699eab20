/*
 * Reads and writes string, boolean and int values in one private preferences file named by
 * Constant.SP_NAME. Each call fetches that file by name through the given context.
 */
package org.renvitix.pendo.tools;

import android.content.Context;
import android.content.SharedPreferences;

import org.renvitix.pendo.global.Constant;

/**
 * SharedPreferences helper over the file Constant.SP_NAME. Writes use apply().
 */
public class SpUtils {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after this sees the new value.
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    /**
     * defValue is returned only when the key is absent, e.g. a missing key with defValue true
     * gives true.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns -1 when the key is absent.
     */
    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, -1);
    }

    /**
     * Use this overload when -1 is a real stored value.
     */
    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }
}
