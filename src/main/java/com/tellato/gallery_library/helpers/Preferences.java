/*
 * Static helpers that reopen the named private preferences file on every call and read or write
 * one typed value. Nothing is cached here, so any context of the app reaches the same file by its
 * name.
 */
package com.tellato.gallery_library.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to a named preferences file: every call names its key, default and file.
 */
public class Preferences {

    private Preferences() {
    }

    /**
     * The platform returns the same SharedPreferences instance for a name within a process, so a
     * value written through one call is seen by the next, whichever context is passed.
     */
    private static SharedPreferences prefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue, String prefsName) {
        // A key stored under another type makes SharedPreferences throw ClassCastException instead
        // of returning the default; the same holds for the other getters.
        return prefs(context, prefsName).getBoolean(key, defValue);
    }

    public static int getInteger(Context context, String key, int defValue, String prefsName) {
        return prefs(context, prefsName).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue, String prefsName) {
        return prefs(context, prefsName).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue, String prefsName) {
        return prefs(context, prefsName).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value, String prefsName) {
        // apply returns before the disk write, so reads in this process see the value at once,
        // while a process killed right after may lose it.
        prefs(context, prefsName).edit().putBoolean(key, value).apply();
    }

    public static void putInteger(Context context, String key, int value, String prefsName) {
        prefs(context, prefsName).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value, String prefsName) {
        prefs(context, prefsName).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value, String prefsName) {
        prefs(context, prefsName).edit().putString(key, value).apply();
    }
}
