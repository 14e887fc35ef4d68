package com.tellato.android.messaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Push messaging entry of the library: the host sets it up once with its context, the receiver
 * that gets the "cm_messaging_action" broadcasts and any custom topics. The token read here is the
 * one CMFirebaseMessagingService.onNewToken saved under "userToken" in the default preferences.
 */
public class CMMessaging {

    private static Context applicationContext;
    private static Class<? extends BroadcastReceiver> broadCastReceiverClass;
    private static String[] customTopics;

    /**
     * The application context is kept instead of the given one, so a passed activity is not held
     * after it ends. Calling this again replaces all three values. With no topics given, the array
     * is empty, not null.
     */
    public static void init(Context context, Class<? extends BroadcastReceiver> receiverClass, String... topics) {
        applicationContext = context.getApplicationContext();
        broadCastReceiverClass = receiverClass;
        customTopics = topics;
    }

    /**
     * These getters return null until init has run.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Class<? extends BroadcastReceiver> getBroadCastReceiverClass() {
        return broadCastReceiverClass;
    }

    public static String[] getCustomTopics() {
        return customTopics;
    }

    /**
     * The stored token, or null before the first onNewToken.
     */
    public static String getGCMToken(Activity activity) {
        // Any context works here, because the activity only selects the default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("userToken", null);
    }
}
