package com.jalbeza.lw.brokenglass;

import android.app.Application;

import com.tellato.android.ads.AppOpenAddListener;
import com.tellato.android.ads.AppOpenManager;

/**
 * The application: from its start it loads the app-open ad, which the splash screen shows on its
 * way to the launcher.
 */
public class BrokenGlassApplication extends Application {

    // AdMob's published sample app-open unit; the app's own unit ID is not known here
    private static final String APP_OPEN_AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294";

    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetching starts with the process, giving the ad time to load before the splash screen
        // asks to show it.
        appOpenManager = new AppOpenManager(this, APP_OPEN_AD_UNIT_ID);
        appOpenManager.fetchAd();
    }

    /**
     * Shows the app-open ad if one is loaded; the listener runs once it is dismissed, or at once
     * when there is none.
     */
    public void showOnAppStartAdd(AppOpenAddListener appOpenAddListener) {
        appOpenManager.showAdIfAvailable(appOpenAddListener);
    }
}
