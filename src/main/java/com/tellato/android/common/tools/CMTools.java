package com.tellato.android.common.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import java.util.Collections;
import java.util.Set;

/**
 * Device and build checks shared by the libraries.
 */
public class CMTools {

    /**
     * Android ids of the maker's own test devices; none is known here, so no device is one.
     */
    private static final Set<String> TEST_DEVICE_IDS = Collections.emptySet();

    /**
     * Stays null until init or the first isCMTestDevice call.
     */
    private static String deviceId;

    /**
     * Whether the app is a debuggable build, as the ads and cross-promo code read it; set by init.
     */
    public static boolean isDebugBuild;

    public static void init(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Read from the installed app's debuggable flag, not from build constants.
        isDebugBuild = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isCMTestDevice(Context context) {
        // The lazy init also sets isDebugBuild.
        if (deviceId == null) init(context);
        return deviceId != null && TEST_DEVICE_IDS.contains(deviceId);
    }
}
