/*
 * Wraps one private SharedPreferences file, opened once in the constructor, and reads ints,
 * strings and longs from it with a caller's default; only ints can be written.
 */
package com.tellato.apprater;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app rater's values in one named preferences file.
 */
public class PrefsHelper {

    private final SharedPreferences preferences;

    public PrefsHelper(String prefsName, Context context) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public int getValue(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLongValue(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setValue(String key, int value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putInt(key, value).apply();
    }
}
