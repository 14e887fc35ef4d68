/*
 * Static logging facade whose debug, info and warning output one global switch can silence, while
 * error output always reaches Log.
 */
package com.tellato.android.common.tools;

import android.util.Log;

/**
 * Library logger that can be switched off as a whole; errors are always logged.
 */
public class CMLog {

    /**
     * Shared by every caller in the process; logging stays on until setLoggerEnabled(false).
     */
    private static boolean loggerEnabled = true;

    public static void setLoggerEnabled(boolean enabled) {
        loggerEnabled = enabled;
    }

    public static void d(String tag, String message) {
        if (loggerEnabled) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (loggerEnabled) Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        if (loggerEnabled) Log.w(tag, message);
    }

    /**
     * Not gated by loggerEnabled, so errors still appear with logging switched off.
     */
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
