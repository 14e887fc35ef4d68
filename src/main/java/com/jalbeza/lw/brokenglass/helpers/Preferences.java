/*
 * Static helpers that read or write one typed value at a time in a single SharedPreferences file
 * named by Keys.Prefs. Every call looks the file up again with MODE_MULTI_PROCESS, and every write
 * goes through apply, which updates memory at once and saves to disk in the background. Keys also
 * holds key strings for the premium state and its SKU, for callers to pass as the key argument.
 */
package com.jalbeza.lw.brokenglass.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class Preferences {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Preferences() {
        //default constructor
    }

    /**
     * A null defValue throws NullPointerException when unboxed for SharedPreferences.getBoolean;
     * the primitive result is boxed on return.
     */
    public static Boolean getBoolean(@NonNull Context context, String key, Boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        // Reading a key that was stored under another type throws ClassCastException.
        return sp.getBoolean(key, defValue);
    }

    public static Float getFloat(@NonNull Context context, String key, float defValue) {
        SharedPreferences sp = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        return sp.getFloat(key, defValue);
    }

    public static int getInteger(@NonNull Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        return sp.getInt(key, defValue);
    }

    public static Long getLong(@NonNull Context context, String key, long defValue) {
        SharedPreferences sp = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        return sp.getLong(key, defValue);
    }

    public static String getString(@NonNull Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        return sp.getString(key, defValue);
    }

    /**
     * A null value throws NullPointerException when unboxed for putBoolean.
     */
    public static void putBoolean(@NonNull Context context, String key, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        // apply returns before the disk write finishes; a get in this process right afterwards
        // already sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public static void putFloat(@NonNull Context context, String key, float value) {
        SharedPreferences sp = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        sp.edit().putFloat(key, value).apply();
    }

    public static void putInteger(@NonNull Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        sp.edit().putInt(key, value).apply();
    }

    public static void putLong(@NonNull Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        sp.edit().putLong(key, value).apply();
    }

    public static void putString(@NonNull Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(Keys.Prefs, Context.MODE_MULTI_PROCESS);
        // Storing null through putString removes the key, so a later getString returns its
        // default.
        sp.edit().putString(key, value).apply();
    }

    public static class Keys {

        /**
         * Every helper above opens this file name; changing it leaves all values saved under the
         * old name unreachable.
         */
        public static String Prefs = "broken-glass-prefs";
        public static String Premium = "broken-glass-premium";
        public static String Premium_Sku = "broken-glass-sku";

    }
}
