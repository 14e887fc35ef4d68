/*
 * Manages every ad shown by one Activity. It mirrors Remote Config values into preferences, parses
 * the stored JSON with Gson into an AdsManagerConfig, swaps in the test unit IDs on test devices
 * or debug builds, and initialises MobileAds. Once the SDK is ready, it preloads one interstitial
 * and one rewarded ad. Banners are built into a caller's RelativeLayout, and the single live
 * AdView is kept in a field that onResume, onPause and onDestroy forward to. Rewarded and
 * interstitial ads are used once: showing one clears its field and requests the next. The
 * persisted premium flag suppresses banners and interstitials but not rewarded ads.
 */
package com.tellato.android.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowMetrics;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.tellato.android.common.tools.Anayltics;
import com.tellato.android.common.tools.CMLog;
import com.tellato.android.common.tools.CMTools;
import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.DownloadAdsRx;
import com.tellato.android.sb.cross_promo.CrossPromoUtils;
import com.tellato.gallery_library.helpers.Preferences;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance is tied to the Activity given to its constructor. That Activity is the context for
 * every preference read and ad load that does not take its own Activity argument.
 */
public class AdsManager {
    private final String TAG = "AdsManager";

    //Test
    private String admobAdRewardIdTest = "ca-app-pub-3940256099942544/5224354917";
    /**
     * These ...Test IDs replace the configured ones in initAds, initInterstitials and the
     * placement-ID banner overload whenever isCMTestDevice or isDebugBuild is true.
     */
    private String admobInterstitalIdTest = "ca-app-pub-3940256099942544/1033173712";
    private String admobBannerIdTest = "ca-app-pub-3940256099942544/6300978111";
    private String admobAppIdTest = "ca-app-pub-3940256099942544~3347511713";

    /**
     * Every Preferences call in this class passes PrefsGlobalAdsKey as its last argument, so the
     * premium flag, the mediation flag and the ads JSON are stored together. The interstitial
     * frequency counter is the exception and uses "prefs".
     */
    private String PrefsPremiumKey = "prefs-premium-key";
    private String PrefsGlobalAdsKey = "prefs-global-ads-key";
    /**
     * RC_mediation and RC_ads are used both as Remote Config parameter names and as preference
     * keys, so loadDataFromRC copies each value under the same name.
     */
    private String RC_mediation = "mediation";
    private String RC_ads = "ads";

    /**
     * Stays null until initAds parses the stored JSON, and stays null if that parse throws.
     * Without it, no SDK initialisation or preloading happens, and the two config-based banner
     * loaders do nothing.
     */
    private AdsManagerConfig adsManagerConfig;
    /**
     * Holds at most one preloaded rewarded ad, and non-null means it is ready to show. It is set
     * by the load callback in initAdReward, and cleared when a load fails or when a shown ad
     * reaches the screen.
     */
    private RewardedAd rewardedAd;
    /**
     * The single preloaded interstitial used by the two-argument showInterstitial. It is set by
     * the initInterstitialAd callback and cleared on load failure, on show failure and once the ad
     * is on screen.
     */
    private InterstitialAd interstitialAd;
    /**
     * The one banner this manager owns. Each successful banner load destroys the previous AdView
     * before replacing it.
     */
    private AdView adView;
    private Activity context;

    private ConsentInformation.ConsentStatus consentStatus;
    private boolean isEEATeritory;

    /**
     * A cached copy of the persisted premium flag, refreshed in onResume and savePremium. When
     * true, banners and interstitials are skipped, but both rewarded show methods still run.
     */
    private boolean premium;

    // multiple interstitials
    private boolean isInterstitialByIdEnabled;
    /**
     * IDs given to the second constructor. Each is stored as a key in interstitialAds under the ID
     * as given, even when the test ID is the one actually requested.
     */
    private String[] interstitalIds;
    /**
     * Filled only by successful loads. An entry is replaced when a later load for the same ID
     * succeeds, and no code here removes entries.
     */
    private Map<String, InterstitialAd> interstitialAds = new HashMap<>();

    /**
     * Holds the timer created by showFirstInterstitial.
     */
    private Handler handler;
    /**
     * The timeout timer of a pending availability check. It is non-null only while a caller of
     * checkAdrewardsAvailableCallback waits for an answer.
     */
    private Handler adRewardsHandler;
    /**
     * The single waiting caller. It is cleared once answered, so it receives at most one of
     * onLoaded or onFailed.
     */
    private AdRewardCallback adRewardCallback;

    /**
     * Stores the Activity before initAds, because initAds reads preferences and loads ads through
     * it. A DownloadAdsRx for the launcher location is created unless
     * CrossPromoUtils.isSmoothBytesApp returns true.
     */
    @SuppressLint("MissingPermission")
    public AdsManager(Activity context, boolean childDirected) {
        this.context = context;

        initAds(childDirected);
        initCrossPromo(context);
    }

    /**
     * Turns on per-ID interstitials: after initAds, each given ID is loaded into interstitialAds.
     * These loads are issued straight away, not from the MobileAds init callback. This constructor
     * creates no cross-promo download.
     */
    public AdsManager(Activity context, String[] interstitalIds, boolean childDirected) {
        this.context = context;
        isInterstitialByIdEnabled = true;
        this.interstitalIds = interstitalIds;

        initAds(childDirected);
        initInterstitials();

    }

    private void initCrossPromo(Activity context) {
        // The DownloadAdsRx instance is created for AdLocations.launcher and is not kept.
        if (!CrossPromoUtils.isSmoothBytesApp(context))
            new DownloadAdsRx(context, AdLocations.launcher);
    }

    /**
     * The order matters. Remote Config values are copied to preferences first. The premium flag
     * and config JSON are then read back and parsed, and test IDs are swapped in. MobileAds is
     * initialised last, and the first interstitial and rewarded loads start only in its completion
     * callback.
     */
    private void initAds(boolean childDirected) {
        // Tag all ad requests for child-directed treatment when requested.
        if (childDirected) {
            // The current request configuration is used as the base, so other settings are kept
            // and only the child-directed tag changes.
            MobileAds.setRequestConfiguration(
                    MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(
                            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build());
        }

        // Runs before the reads below, so they see the values just copied from Remote Config
        // rather than those stored by an earlier launch.
        loadDataFromRC(context);

        // Defaults to false, so a fresh install is treated as non-premium until savePremium stores
        // true.
        premium = Preferences.getBoolean(context, PrefsPremiumKey, false, PrefsGlobalAdsKey);
        // getDefaultValueFromRc is evaluated on every call to supply the fallback argument, so
        // ads_base64 is decoded even when a stored string exists. It runs outside the try below,
        // so an exception thrown while decoding propagates out of initAds.
        String adsManagerConfigString = Preferences.getString(context, RC_ads, getDefaultValueFromRc(), PrefsGlobalAdsKey);

        if (adsManagerConfigString != null) {
            CMLog.d(TAG, "AdsMangerConfigData: " + adsManagerConfigString);
            try {
                Gson gson = new Gson();
                // If fromJson throws, the assignment does not happen and the catch leaves
                // adsManagerConfig unchanged, which is null on construction.
                adsManagerConfig = gson.fromJson(adsManagerConfigString, AdsManagerConfig.class);

                // Configs without a collapsible banner ID get the test unit ID here on a test device
                // or debug build, as the other IDs do below; a release build requests none.
                if (adsManagerConfig.getAdmobBannerCollapsibleId() == null && (CMTools.isCMTestDevice(context) || CMTools.isDebugBuild)) {
                    adsManagerConfig.setAdmobBannerCollapsibleId("ca-app-pub-3940256099942544/2014213617");
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        CMLog.d(TAG, "Init. Check premium: " + premium);

        if (adsManagerConfig != null) {

            // The test IDs overwrite the reward, interstitial, banner and app IDs from the JSON.
            // The collapsible ID keeps its configured value, because it was filled in above only
            // when missing.
            if (CMTools.isCMTestDevice(context) || CMTools.isDebugBuild) {
                adsManagerConfig.setAdmobAdRewardId(admobAdRewardIdTest);
                adsManagerConfig.setAdmobInterstitialId(admobInterstitalIdTest);
                adsManagerConfig.setAdmobBannerId(admobBannerIdTest);
                adsManagerConfig.setAdmobAppId(admobAppIdTest);
                CMLog.d(TAG, "This is test device.");
            }

            CMLog.d(TAG, "Init. AdsManagerConfig: " + adsManagerConfig);
            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    CMLog.d(TAG, "Initialized");
                    initInterstitialAd();
                    initAdReward();
                }
            });

        } else {
            CMLog.d(TAG, "Init error. AdsMangerConfig is null");
        }

    }

    /**
     * Reads the Remote Config values that are currently active and mirrors them into preferences
     * under the same names. No fetch or activation happens here, so values fetched later reach
     * preferences only on the next construction.
     */
    private void loadDataFromRC(Activity context) {
        boolean mediationEnabled = FirebaseRemoteConfig.getInstance().getBoolean(RC_mediation);
        CMLog.d(TAG, "mediation enabled: " + mediationEnabled);
        Preferences.putBoolean(context, RC_mediation, mediationEnabled, PrefsGlobalAdsKey);

        String ads = FirebaseRemoteConfig.getInstance().getString(RC_ads);
        CMLog.d(TAG, "ads: " + ads);
        Preferences.putString(context, RC_ads, ads, PrefsGlobalAdsKey);
    }

    /**
     * Produces the fallback config JSON by Base64-decoding the ads_base64 parameter. new
     * String(byte[]) uses the platform default charset.
     */
    private String getDefaultValueFromRc() {
        if (FirebaseRemoteConfig.getInstance() == null) {
            return null;
        }

        String defaultAdManagerConfig = FirebaseRemoteConfig.getInstance().getString("ads_base64");

        CMLog.d(TAG, "Getting default value from RC");
        // Base64.decode throws IllegalArgumentException on malformed input, and it is not caught
        // in this method.
        return new String(Base64.decode(defaultAdManagerConfig, Base64.DEFAULT));
    }

    /**
     * Persists the flag first and then updates the cache. Because onResume reloads the flag from
     * preferences, the persisted value is the one that lasts.
     */
    public void savePremium(Context context, boolean premium) {
        Preferences.putBoolean(context, PrefsPremiumKey, premium, PrefsGlobalAdsKey);
        this.premium = premium;
    }

    public boolean isPremium() {
        return premium;
    }

    public AdsManagerConfig getAdsManagerConfig() {
        return adsManagerConfig;
    }

    /**
     * A replacement config affects only later banner loads and later rewarded and interstitial
     * reloads. Ads already loaded keep the IDs they were requested with.
     */
    public void setAdsManagerConfig(AdsManagerConfig adsManagerConfig) {
        this.adsManagerConfig = adsManagerConfig;
    }

    /**
     * Reports whether a rewarded ad is ready. If one is already loaded, onLoaded fires at once.
     * Otherwise onLoaded fires when a load completes during the wait, or onFailed after
     * timeMillis. Each call replaces the stored callback and cancels the previous timer, so only
     * the latest caller is answered.
     */
    public void checkAdrewardsAvailableCallback(Activity activity, AdRewardCallback adRewardCallback, long timeMillis) {
        // Stored before the availability check, so that both the immediate answer and a later load
        // callback reach this caller.
        this.adRewardCallback = adRewardCallback;

        // Cancels the previous caller's timeout. That caller's callback was already overwritten
        // above, so it will never be answered.
        dismissAdrewardsHandler();

        if (checkAdRewardAvailability(activity)) {
            fireAdRewarCallback(true);
        } else {
            // new Handler() binds to the Looper of the calling thread, so this method must be
            // called from a thread that has one, normally the main thread. Example: with
            // timeMillis 3000 and a rewarded load completing at 1200 ms, onAdLoaded calls
            // fireAdRewarCallback(true), which removes this timer, so onFailed never fires. If no
            // load completes within 3000 ms, onFailed fires instead.
            adRewardsHandler = new Handler();
            //run after set time
            adRewardsHandler.postDelayed(new Runnable() {
                public void run() {
                    fireAdRewarCallback(false);
                }
            }, timeMillis);
        }
    }

    /**
     * Readiness means only that rewardedAd is non-null. The load callback sets it, and a failed
     * load or a shown ad clears it.
     */
    public boolean checkAdRewardAvailability(Activity context) {
        if (rewardedAd != null) {
            return true;
        } else {
            return false;
        }
    }

    private void dismissAdrewardsHandler() {
        if (adRewardsHandler != null) {
            // Passing null removes every pending Runnable on this handler, so the timeout cannot
            // fire after it has been cancelled.
            adRewardsHandler.removeCallbacksAndMessages(null);
            adRewardsHandler = null;
        }
    }

    /**
     * Called by the timeout, by an immediate hit and by every successful rewarded load. When no
     * caller is waiting, it only logs. The timer is cancelled first so that a success cannot be
     * followed by a late onFailed.
     */
    private void fireAdRewarCallback(boolean success) {
        dismissAdrewardsHandler();
        boolean empty = (adRewardCallback == null);
        CMLog.d(TAG, "fireAdRewarCallback adRewardCallback is null?" + empty);

        if (!empty) {
            if (success) {
                adRewardCallback.onLoaded();
            } else {
                adRewardCallback.onFailed();
            }
            // Cleared so the same caller is never answered twice, for example by the reload that
            // follows showing an ad.
            adRewardCallback = null;
        }
    }

    public void onResume(Activity context) {
        // Rereads the flag so that a premium value saved through another instance while this
        // Activity was paused applies to later ad calls.
        premium = Preferences.getBoolean(context, PrefsPremiumKey, false, PrefsGlobalAdsKey);

        if (adView != null) {
            adView.resume();
        }
    }

    public void onPause(Activity context) {
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Destroys the banner but keeps the reference to it. Any pending reward timeout is cancelled
     * and its callback is dropped without being answered.
     */
    public void onDestroy(Activity context) {
        if (adView != null) {
            adView.destroy();
        }
        dismissAdrewardsHandler();
        adRewardCallback = null;
    }

    /**
     * Does nothing for premium users or when there is no config. Otherwise the work runs on the UI
     * thread, because it changes views.
     */
    public void loadCollapsibleAdmobBanner(Activity context, RelativeLayout relativeLayout, AdListener adListener) {

        if (!isPremium() && adsManagerConfig != null) {
            context.runOnUiThread(new Runnable() {
                @SuppressLint("MissingPermission")
                @Override
                public void run() {
                    // Any previous banner is removed from the container first. The adView field is
                    // then replaced after the previous banner is destroyed, so lifecycle calls
                    // affect only the newest banner.
                    relativeLayout.removeAllViews();
                    // When the ID is null, the method returns after clearing the container but
                    // before destroying anything, so adView still points at the earlier banner and
                    // lifecycle calls still reach it.
                    if (adsManagerConfig.getAdmobBannerCollapsibleId() == null) {
                        CMLog.w(TAG, "Admob banner load error: admob collapsible banner ID is null");
                        return;
                    }
                    CMLog.d(TAG, "Loading banner: " + adsManagerConfig.getAdmobBannerCollapsibleId());
                    if (adView != null) {
                        adView.destroy();
                    }
                    adView = new AdView(context);
                    adView.setAdUnitId(adsManagerConfig.getAdmobBannerCollapsibleId());
                    // The adaptive size comes from the container's width, or from the window width
                    // if the container has not been laid out yet.
                    AdSize adSize = getAdSize(context, relativeLayout);
                    adView.setAdSize(adSize);
                    adView.setAdListener(adListener);
                    Bundle extras = new Bundle();
                    // This network extra, passed through AdMobAdapter, asks for the banner to be
                    // rendered collapsible and anchored at the bottom.
                    extras.putString("collapsible", "bottom");
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    // The view is attached to the container before loadAd starts, so it is already
                    // in the hierarchy when the ad arrives.
                    relativeLayout.addView(adView);
                    adView.loadAd(adRequest);
                }
            });
        }
    }

    /**
     * Loads a fixed-size BANNER using the configured banner ID, which initAds replaced with the
     * test ID on test devices or debug builds. A null ID leaves the container empty, and adView
     * keeps pointing at the earlier banner.
     */
    public void loadAdmobBanner(Activity context, RelativeLayout relativeLayout, AdListener adListener) {

        if (!isPremium() && adsManagerConfig != null) {
            context.runOnUiThread(new Runnable() {
                @SuppressLint("MissingPermission")
                @Override
                public void run() {
                    relativeLayout.removeAllViews();
                    if (adsManagerConfig.getAdmobBannerId() == null) {
                        CMLog.w(TAG, "Admob banner load error: admob banner ID is null");
                        return;
                    }
                    CMLog.d(TAG, "Loading banner: " + adsManagerConfig.getAdmobBannerId());
                    if (adView != null) {
                        adView.destroy();
                    }
                    adView = new AdView(context);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(adsManagerConfig.getAdmobBannerId());
                    adView.setAdListener(adListener);
                    adView.loadAd(getAdRequest());
                    relativeLayout.addView(adView);
                }
            });
        }

    }

    /**
     * Returns an anchored adaptive size whose dp width is the container width in pixels divided by
     * the display density. Only the width of the bounds computed below is used.
     */
    private AdSize getAdSize(Activity context, RelativeLayout relativeLayout) {
        // Determine the screen width (less decorations) to use for the ad width.
        // If the ad hasn't been laid out, default to the full screen width.
        Rect bounds;
        // From API 30 onwards, window bounds come from WindowMetrics. Earlier versions fall back
        // to the default display's metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = context.getWindowManager().getCurrentWindowMetrics();
            bounds = windowMetrics.getBounds();
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            bounds = new Rect(0, 0, screenWidth, screenHeight);
        }

        float widthPixels = relativeLayout.getWidth();
        float density;
        // getWidth returns 0 before layout, and that is the case where the window width takes
        // over.
        if (widthPixels == 0) {
            widthPixels = bounds.width();
        }
        density = context.getResources().getDisplayMetrics().density;
        // The cast truncates the result. Example: a width of 1080 px with density 2.75 gives
        // 392.7, so adWidth is 392 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Unlike the other two loaders, this one does not need adsManagerConfig. The unit ID is the
     * given placement, or the banner test ID when the placement is null or on a test device or
     * debug build.
     */
    public void loadAdmobBanner(Activity context, RelativeLayout relativeLayout, AdListener adListener, String bannerPlacementId) {

        if (!isPremium()) {
            context.runOnUiThread(new Runnable() {
                @SuppressLint("MissingPermission")
                @Override
                public void run() {
                    relativeLayout.removeAllViews();
                    if (bannerPlacementId != null) {
                        CMLog.d(TAG, "Banner placement id: " + bannerPlacementId);
                    }
                    if (adView != null) {
                        adView.destroy();
                    }
                    adView = new AdView(context);
                    adView.setAdSize(AdSize.BANNER);
                    if (bannerPlacementId == null || CMTools.isCMTestDevice(context) || CMTools.isDebugBuild) {
                        adView.setAdUnitId(admobBannerIdTest);
                    } else {
                        adView.setAdUnitId(bannerPlacementId);
                    }
                    adView.setAdListener(adListener);
                    adView.loadAd(getAdRequest());
                    relativeLayout.addView(adView);
                }
            });
        }

    }

    /**
     * Requests one rewarded ad using the configured ID, and the result lands in rewardedAd. It is
     * called after SDK initialisation, after each show, after a failed show, and when a show finds
     * nothing loaded. It dereferences adsManagerConfig, so it assumes initAds produced a config.
     */
    private void initAdReward() {
        if (adsManagerConfig.getAdmobAdRewardId() != null) {
            CMLog.d(TAG, "Init adrewards: " + adsManagerConfig.getAdmobAdRewardId());
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(context, adsManagerConfig.getAdmobAdRewardId(),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            CMLog.d(TAG, loadAdError.getMessage());
                            // After this, checkAdRewardAvailability reports false. A caller
                            // waiting in checkAdrewardsAvailableCallback is not answered now and
                            // keeps waiting for its timeout.
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
                            Log.d(TAG, "Ad was loaded.");
                            // Answers any caller waiting in checkAdrewardsAvailableCallback right
                            // away and cancels its timeout.
                            fireAdRewarCallback(true);
                        }
                    });
        }
    }

    /**
     * Preloads the single interstitial used by the two-argument showInterstitial. It runs after
     * SDK initialisation and again after each show or failed show, and does nothing when the
     * configured ID is null.
     */
    @SuppressLint("MissingPermission")
    private void initInterstitialAd() {
        if (adsManagerConfig.getAdmobInterstitialId() != null) {
            CMLog.d(TAG, "Init interstitial: " + adsManagerConfig.getAdmobInterstitialId());
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, adsManagerConfig.getAdmobInterstitialId(), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            interstitialAd = null;
                            CMLog.d(TAG, "Interstitial ad failed to load: " + loadAdError);
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            super.onAdLoaded(ad);
                            interstitialAd = ad;
                            CMLog.d(TAG, "Interstitial ad loaded.");
                        }
                    });
        }
    }

    /**
     * Issues one load per ID, and each success stores its ad under that ID, so a reload replaces
     * only its own entry. It runs from the second constructor and again after any per-ID show or
     * failed show, which reloads every ID, not just the one that was shown.
     */
    private void initInterstitials() {

        if (interstitalIds != null && interstitalIds.length > 0) {
            for (String interstitalId : interstitalIds) {
                boolean isTest = false;
                // On a test device or debug build, every ID requests the same test unit, but each
                // result is still stored under its own ID.
                if (CMTools.isDebugBuild || CMTools.isCMTestDevice(context)) {
                    isTest = true;
                }
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, isTest ? admobInterstitalIdTest : interstitalId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // A failed load leaves any earlier entry for this ID in place.
                                CMLog.d(TAG, "Interstitials ad failed to load: " + loadAdError);
                            }

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd ad) {
                                super.onAdLoaded(ad);
                                // The key is the ID captured by this loop iteration, so loads that
                                // finish out of order still land in their own slots.
                                interstitialAds.put(interstitalId, ad);
                                CMLog.d(TAG, "Interstitials ad loaded.");
                            }
                        });
            }
        }
    }

    /**
     * Follows the same flow as showAdReward: it runs on the UI thread, ignores the premium flag,
     * and reports through startActionSuccess when a reward is earned or startActionFailed when
     * nothing can be shown. Dismissing the ad without earning a reward calls neither method.
     */
    public void showAdRewardPremium(Activity activity, ActionAdRewardListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedAd != null) {
                    // The callback is attached before show so that the SDK delivers the show
                    // events for this ad.
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            CMLog.d(TAG, "Interstitial ad onAdDismissedFullScreenContent");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            CMLog.d(TAG, "Interstitial ad failed to load: " + adError);
                            // rewardedAd is not cleared here, so the same ad stays available until
                            // the new load replaces it.
                            initAdReward();
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            CMLog.d(TAG, "Interstitial ad onAdImpression");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            CMLog.d(TAG, "Interstitial ad onAdShowedFullScreenContent");
                            // A rewarded ad can be shown only once, so the field is cleared and
                            // the next one is requested as soon as this one is on screen.
                            rewardedAd = null;
                            initAdReward();
                        }
                    });
                    try {
                        if (rewardedAd != null) {
                            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // Handle the reward.
                                    Log.d(TAG, "The user earned the reward.");
                                    int rewardAmount = rewardItem.getAmount();
                                    String rewardType = rewardItem.getType();
                                    // The type and amount are passed on exactly as the SDK's
                                    // RewardItem supplies them, once for each earned reward.
                                    listener.startActionSuccess(rewardType, rewardAmount);
                                }
                            });
                        } else {
                            Log.d(TAG, "The rewarded ad wasn't ready yet.");
                            listener.startActionFailed();
                        }
                    } catch (Exception e) {
                        // Any exception from show is reported as a failed action and logged to
                        // analytics, and rewardedAd stays set.
                        listener.startActionFailed();
                        Anayltics.logError(activity, "adreward: " + e.getMessage());
                    }

                } else {
                    // With no ad loaded, the caller is told at once and a new load starts. When
                    // that load finishes, this listener is not called again, so the caller must
                    // try once more.
                    Log.d(TAG, "The rewarded ad wasn't ready yet.");
                    listener.startActionFailed();
                    initAdReward();
                }
            }
        });

    }

    /**
     * Runs on the UI thread and does not check the premium flag. The listener gets
     * startActionSuccess for each earned reward, or startActionFailed when no ad is held or show
     * throws. Dismissing the ad without earning a reward calls neither method.
     */
    public void showAdReward(Activity activity, ActionAdRewardListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedAd != null) {
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            CMLog.d(TAG, "Interstitial ad onAdDismissedFullScreenContent");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            CMLog.d(TAG, "Interstitial ad failed to load: " + adError);
                            initAdReward();
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            CMLog.d(TAG, "Interstitial ad onAdImpression");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            CMLog.d(TAG, "Interstitial ad onAdShowedFullScreenContent");
                            // This is the same single-use reset as in showAdRewardPremium, and the
                            // next ad is requested while this one is on screen.
                            rewardedAd = null;
                            initAdReward();
                        }
                    });
                    try {
                        if (rewardedAd != null) {
                            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // Handle the reward.
                                    Log.d(TAG, "The user earned the reward.");
                                    int rewardAmount = rewardItem.getAmount();
                                    String rewardType = rewardItem.getType();
                                    listener.startActionSuccess(rewardType, rewardAmount);
                                }
                            });
                        } else {
                            Log.d(TAG, "The rewarded ad wasn't ready yet.");
                            listener.startActionFailed();
                        }
                    } catch (Exception e) {
                        listener.startActionFailed();
                        Anayltics.logError(activity, "adreward: " + e.getMessage());
                    }

                } else {
                    Log.d(TAG, "The rewarded ad wasn't ready yet.");
                    listener.startActionFailed();
                    initAdReward();
                }
            }
        });

    }

    /**
     * A plain request with no extras, used by the two fixed-size banner loaders.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * listener.startAction is the caller's continuation. It runs when the ad is dismissed, when
     * show fails, or straight away for premium users or when no interstitial is loaded, so the
     * caller's action is never blocked by an ad that cannot appear.
     */
    public void showInterstitial(Activity activity, ActionAdListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isPremium() && interstitialAd != null) {

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            CMLog.d(TAG, "Interstitial ad onAdDismissedFullScreenContent");
                            listener.startAction();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            CMLog.d(TAG, "Interstitial ad failed to load: " + adError);
                            // On a failed show, the ad is dropped, a replacement is requested, and
                            // the caller's action continues.
                            interstitialAd = null;
                            initInterstitialAd();
                            listener.startAction();
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            CMLog.d(TAG, "Interstitial ad onAdImpression");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            CMLog.d(TAG, "Interstitial ad onAdShowedFullScreenContent");
                            // Single-use: the field is cleared as soon as the ad is on screen and
                            // the next ad is requested. startAction waits until the ad is
                            // dismissed.
                            interstitialAd = null;
                            initInterstitialAd();
                        }
                    });
                    try {
                        if (interstitialAd != null) {
                            interstitialAd.show(activity);
                        }
                    } catch (Exception e) {
                        CMLog.e(TAG, "Error", e);
                    }
                } else {
                    listener.startAction();
                }
            }
        });
    }

    /**
     * Shows the interstitial stored for the given ID. Premium users get startAction at once, and so
     * does an ID whose ad is unknown or not loaded, after it is logged.
     */
    public void showInterstitial(Activity activity, ActionAdListener listener, String id) {
        if (!isPremium()) {
            if (!interstitialAds.isEmpty() && interstitialAds.containsKey(id)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The entry stays in the map after showing, and only a later successful
                        // load for this ID replaces it.
                        InterstitialAd iad = interstitialAds.get(id);
                        if (iad != null) {
                            iad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    CMLog.d(TAG, "Interstitial ad onAdDismissedFullScreenContent");
                                    listener.startAction();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    CMLog.d(TAG, "Interstitial ad failed to load: " + adError);
                                    // Every ID is reloaded, not just this one, before the caller's
                                    // action continues.
                                    initInterstitials();
                                    listener.startAction();
                                }

                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                    CMLog.d(TAG, "Interstitial ad onAdImpression");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    CMLog.d(TAG, "Interstitial ad onAdShowedFullScreenContent");
                                    // All IDs are reloaded while the ad is on screen. startAction
                                    // waits until the ad is dismissed.
                                    initInterstitials();
                                }
                            });
                            try {
                                iad.show(activity);
                            } catch (Exception e) {
                                CMLog.e(TAG, "Error", e);
                                // An exception from show still lets the caller's action continue.
                                listener.startAction();
                            }
                        } else {
                            listener.startAction();
                        }
                    }
                });
            } else {
                CMLog.w(TAG, "Interstitial ID not found");
                listener.startAction();
            }
        } else {
            listener.startAction();
        }
    }

    /**
     * Counts every call in a persisted counter under "prefs" and shows the interstitial only on
     * every showEvery-th call. The count rises for premium users too and is shared by calls that
     * pass different showEvery values.
     */
    public void showInterstitial(Activity activity, ActionAdListener listener, int showEvery) {
        int freq_param = Preferences.getInteger(activity, "ads_freq_param", 0, "prefs");
        freq_param++;
        Preferences.putInteger(activity, "ads_freq_param", freq_param, "prefs");

        // Example with showEvery 3: calls 1 and 2 go straight to startAction, and call 3 (3 % 3 ==
        // 0) shows the interstitial. A showEvery of 0 or less never shows an ad and avoids a
        // modulo by zero.
        if (showEvery > 0 && freq_param % showEvery == 0) {
            CMLog.d(TAG, "show every " + showEvery + " interstitial: true");
            showInterstitial(activity, listener);
        } else {
            CMLog.d(TAG, "show every " + showEvery + " interstitial: false");
            listener.startAction();
        }
    }

    private void setUpGdprConsentData(Context context) {
    }

    /**
     * Shows the single interstitial after time milliseconds. Replacing the handler field does not
     * cancel a timer posted earlier.
     */
    private void showFirstInterstitial(Activity activity, ActionAdListener listener, long time) {
        handler = new Handler();
        //run after set time
        handler.postDelayed(new Runnable() {
            public void run() {
                showInterstitial(activity, listener);
            }
        }, time);
    }

    /**
     * The answer to checkAdrewardsAvailableCallback. onLoaded means a rewarded ad is held or
     * loaded before the timeout, and onFailed means the timeout ran out first. onDestroy drops a
     * waiting callback without calling either method.
     */
    public interface AdRewardCallback {
        void onLoaded();

        void onFailed();
    }
}
