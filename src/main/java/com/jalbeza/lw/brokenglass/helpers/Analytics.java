/*
 * Sends analytics events, with string constants for callers to pass as the type or event name.
 * Except for logAdBlocker, each method puts the given string in a Bundle under the content-type
 * parameter and logs it to Firebase Analytics, as a select-content event for wallpapers or as a
 * purchase event. Purchase events also go to a second event channel, and both are skipped on
 * devices that CMTools.isCMTestDevice reports.
 */
package com.jalbeza.lw.brokenglass.helpers;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tellato.android.common.tools.CMTools;
import com.tellato.android.event_grabber.EventGrabber;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    /**
     * These are mutable statics, so reassigning one changes the name used by every later log that
     * reads it.
     */
    public static String AdBlocker = "adblocker";
    public static String Wallapaper_Background = "cracked_background_wallpaper";
    public static String Wallapaper_Custom = "custom_cracked_wallpaper";
    public static String Purchase_Completed = "Purchase_completed";
    public static String Purchase_Failed = "Purchase_failed";
    public static String Purchase_Click_Game = "Purchase_click_game";
    public static String Purchase_Click_Launcher = "Purchase_click_launcher";



    public static void logAdBlocker(@NonNull Context context) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, AdBlocker);
    }

    /**
     * Logs the same select-content event as logWallpaperType; only the wallpaperType string passed
     * in tells the two apart.
     */
    public static void logCrackedPrank(@NonNull Context context, String wallpaperType) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, wallpaperType);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public static void logInAppEvent(@NonNull Context context, String event) {
        // When CMTools.isCMTestDevice returns true nothing is sent to either destination.
        if(!CMTools.isCMTestDevice(context)) {
            // Sent under the fixed category "package_purchase" with the event string as its value,
            // before the Firebase purchase event.
            EventGrabber.getInstance().sendAppEvent("package_purchase", event);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.PURCHASE, params);
        }
    }

    public static void logWallpaperType(@NonNull Context context, String wallpaperType) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, wallpaperType);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}
