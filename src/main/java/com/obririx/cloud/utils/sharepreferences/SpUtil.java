/*
 * Wraps one app-wide SharedPreferences file in static getters and setters for strings, ints,
 * floats and booleans. The file handle is taken once, when the class is first loaded, from the
 * application instance. Each put opens its own editor, writes one key and calls apply. Getters
 * without a default return "", 0, 0f or false for a missing key.
 */
package com.obririx.cloud.utils.sharepreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.obririx.cloud.MyApplication;

public class SpUtil {
    /**
     * Named "enjoy_iot" in private mode, so all methods here read and write the same file.
     */
    private static SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("enjoy_iot", Context.MODE_PRIVATE);

    public static String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates memory at once and writes to disk in the background, so a get right after
        // this sees the new value.
        editor.apply();
    }

    public static int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static float getFloat(String key, float defValue) {
        return sharedPreferences.getFloat(key, defValue);
    }

    public static float getFloat(String key) {
        return getFloat(key, 0);
    }

    public static void putFloat(String key, float value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
