/*
 * Turns remote container settings into an AdsConfig, sets up each configured ad network once on
 * the first Activity, and then serves banners, weighted-random interstitials, exit interstitials,
 * rewarded ads, offer walls and native ads. Every network is registered in shared static state.
 * nets keeps the init order used for class lookups and fallbacks. ads and adEnds map consecutive
 * integer keys to networks, so a random key picks a network in proportion to its weight. An
 * initialise overload must run first: until INITIALISED is set, the show methods do nothing,
 * return false, or call the caller's action or failure callback at once. Banner views are cached
 * per Activity by identity hash, and the lifecycle hooks forward events only to the networks that
 * were set up.
 */
package com.tellato.android.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adcolony.sdk.b;
import com.applovin.sdk.AppLovinSdk;
import com.tellato.android.ads.banner.BannerPosition;
import com.tellato.android.ads.crosspromo.CrossPromoInterstitial;
import com.tellato.android.ads.domain.CrossPromoAd;
import com.tellato.android.ads.interstitials.AdColonyInterstitial;
import com.tellato.android.ads.interstitials.AdMobInterstitial;
import com.tellato.android.ads.interstitials.AppNextInterstitial;
import com.tellato.android.ads.interstitials.ApplovinInterstitial;
import com.tellato.android.ads.interstitials.ChartBoostInterstitial;
import com.tellato.android.ads.interstitials.JalbeZaInterstitial;
import com.tellato.android.ads.interstitials.FBInterstitial;
import com.tellato.android.ads.interstitials.NativeAds;
import com.tellato.android.ads.interstitials.ShowAdReward;
import com.tellato.android.ads.interstitials.ShowInterstital;
import com.tellato.android.ads.interstitials.ShowInterstitalEnd;
import com.tellato.android.ads.interstitials.StartAppInterstitial;
import com.tellato.android.ads.interstitials.SuperSonicInterstitial;
import com.tellato.android.ads.interstitials.VungleInterstitial;
import com.tellato.android.ads.nativeads.NativeAdContainer;
import com.tellato.android.ads.nativeads.NativeAdsListener;
import com.tellato.android.ads.nativeads.NativeAdsRefreshed;
import com.tellato.android.ads.nativeads.NativeHeight;
import com.tellato.android.ads.offerwall.OfferWall;
import com.tellato.android.ads.offerwall.StartAppOfferWall;
import com.tellato.android.ads.tasks.IdAsync;
import com.tellato.android.ads.tasks.OnFinishCallback;
import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.ClickAdsTask;
import com.tellato.android.crosspromo.DownloadAdsTask;
import com.tellato.android.crosspromo.OnCrossClickListener;
import com.tellato.android.crosspromo.OnCrossViewListener;
import com.tellato.android.crosspromo.domain.LinkedAd;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.tagmanager.Container;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.StartAppNativeAd;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.supersonicads.sdk.a.a_2;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * All members are static. The private constructor is used only inside initialise, to reach the
 * inner CurrentIndexes class.
 */
public class AdsWrapper {

    /**
     * Set by the four-argument initialise and kept afterwards. The first initialise run notifies
     * it once, with initComplete or initFailed.
     */
    private static InitListener initListener = null;
    public final static int VERBOSE = 0;
    public final static int RELEASE = 1;
    /**
     * setDebugLogLevel only accepts VERBOSE or RELEASE. Any other value leaves this unchanged.
     */
    protected static int LOGGING = RELEASE;
    /**
     * Becomes true at the end of the first initialise run, even when that run throws. Later
     * initialise calls only log a warning and never retry.
     */
    private static boolean INITIALISED = false;
    /**
     * Weight table for regular interstitials. Each key from 0 up to the total weight maps to one
     * network, and addProbability fills it.
     */
    private static Map<Integer, ShowInterstital> ads = new HashMap<>();
    /**
     * Weight table for exit interstitials, filled by addProbabilityEnd. A network that is never
     * given an end weight never appears here, so loadInterstitialEnd cannot pick it at random.
     */
    private static Map<Integer, ShowInterstitalEnd> adEnds = new HashMap<>();
    /**
     * Networks that can show rewarded ads. In this file only the Chartboost network is added, in
     * initChartBoost.
     */
    private static final List<ShowAdReward> adrewards = new ArrayList<>();
    /**
     * Every interstitial network, in the order it was registered. Class lookups and the fallback
     * loops walk it front to back, so earlier networks win ties.
     */
    public static final List<ShowInterstital> nets = new ArrayList<>();
    /**
     * Offer walls in registration order. prepareOfferWall only ever uses the first one.
     */
    private static final List<OfferWall> offerwalls = new ArrayList<>();
    /**
     * Native ad providers in registration order. renderNativeAds renders from the first one that
     * has any ads, and loadNativeAds concatenates all of them.
     */
    private static final List<NativeAds> nativeAdses = new ArrayList<>();
    /**
     * The config from the first initialise call. The banner getters read it, and so do the
     * lifecycle hooks, to decide whether Chartboost was set up.
     */
    private static AdsConfig ADSCONFIG;
    /**
     * The Activity passed to the first initialise. Every network object is built on it, and
     * onDestroy destroys the shared Facebook interstitial only for this same activity.
     */
    private static Activity CONTEXT;
    private static InterstitialAd admobInterstitial;
    private static RewardedVideoAd admobAdReward;
    private static com.facebook.ads.InterstitialAd interstitialAd = null;
    /**
     * Facebook banner views keyed by System.identityHashCode of the Activity. Each activity keeps
     * one banner, which loadBanner reloads and onDestroy removes.
     */
    private static Map<Integer, AdView> adViewFbMap = new HashMap<>();
    /**
     * AdMob banner views, keyed the same way. They are used when no Facebook banner unit is
     * configured or the Facebook banner fails.
     */
    private static Map<Integer, com.google.android.gms.ads.AdView> adViewMap = new HashMap<>();
    static StartAppAd startAppAd = null;
    static StartAppNativeAd startAppNativeAd = null;
    static VunglePub vunglePub = null;
    private static ApplovinInterstitial applovinInterstitial;
    /**
     * Stays null unless a Supersonic app key was configured. onResume and onPause check that
     * before forwarding to it.
     */
    public static Supersonic mMediationAgent;
    /**
     * One shared generator for the weighted picks in loadInterstitialWithAction,
     * loadInterstitialEnd and loadInterstitial.
     */
    private static Random random = new Random();
    /**
     * Built by initNativeAdsOnList during initialise. renderNativeAdRefreshed does nothing while
     * it is null.
     */
    private static NativeAdsRefreshed nativeAdsRefreshed;

    private AdsWrapper() {
    }

    /**
     * Posts the banner setup to the UI thread, since it adds views to adViewLayout. The Facebook
     * banner is tried first. Its onError removes and forgets the view, then falls back to
     * enableAdmob with the same layout params. Both paths call every listener's onAdLoaded on
     * success. Before init both unit getters return null, so nothing is added. A second call for
     * the same activity reuses the cached view and only requests a new ad.
     */
    public static void loadBanner(final Activity context, final RelativeLayout adViewLayout, final BannerPosition position, final BannerAdListener... listeners) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner caches are keyed by this activity's identity, not by equals, so two
                // activities never share a banner view.
                final int identityHashCode = System.identityHashCode(context);
                if (context != null && adViewLayout != null && position != null) {
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // RelativeLayout.TRUE as the verb enables the rule. The BANNER_* cases then add
                    // the vertical edge.
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    // Any position other than BANNER_BOTTOM and BANNER_TOP adds no edge rule and
                    // leaves the banner centred.
                    switch (position) {
                        case BANNER_BOTTOM:
                            CCLog.i("Load banner on bottom");
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            break;
                        case BANNER_TOP:
                            CCLog.i("Load banner on top");
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            break;
                    }

                    if (getFBBannerUnitId() != null) {
                        if (adViewFbMap.get(identityHashCode) == null) {
                            // The view is created and attached only the first time for this
                            // activity. The size is fixed at 320x50 and the listener is bound
                            // once, to this call's layout and listeners.
                            adViewFbMap.put(identityHashCode, new AdView(context, getFBBannerUnitId(), AdSize.BANNER_320_50));
                            adViewFbMap.get(identityHashCode).setAdListener(new AdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    CCLog.i("FB Banner not loaded");
                                    try {
                                        // Taking the failed view out of its parent keeps an empty
                                        // banner out of the layout. A failure while removing is
                                        // only logged, so the AdMob fallback below still runs.
                                        final ViewGroup parent = (ViewGroup) adViewFbMap.get(identityHashCode).getParent();
                                        if (parent != null) {
                                            parent.removeView(adViewFbMap.get(identityHashCode));
                                        }
                                    } catch (Exception e) {
                                        CCLog.e("FB Banner failed to remove view", e);
                                    }
                                    // Dropping the entry makes the next loadBanner for this
                                    // activity build a new Facebook view instead of reloading the
                                    // detached one.
                                    adViewFbMap.remove(identityHashCode);
                                    enableAdmob(context, adViewLayout, params, listeners);
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    CCLog.i("FB Banner loaded");
                                    for (BannerAdListener listener : listeners) {
                                        listener.onAdLoaded();
                                    }
                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }
                            });
                            adViewLayout.addView(adViewFbMap.get(identityHashCode), params);
                        }
                        // Runs on every call, so a cached view requests a fresh ad each time
                        // loadBanner is called.
                        adViewFbMap.get(identityHashCode).loadAd();
                    } else {
                        // No Facebook banner unit is available, so AdMob is tried directly with
                        // the same params.
                        enableAdmob(context, adViewLayout, params, listeners);
                    }

                } else {
                    CCLog.w("Something was null");
                }
            }
        });

    }

    /**
     * AdMob fallback for loadBanner, which already runs it on the UI thread. It creates the
     * SMART_BANNER view once per activity, adds it to adViewLayout, and requests an ad with every
     * device in TestDevices.TEST_DEVICES marked for test ads. A failed load is only logged, with
     * no further fallback. It does nothing when no AdMob banner unit is configured or init has not
     * run.
     */
    private static void enableAdmob(final Activity context, final RelativeLayout adViewLayout, RelativeLayout.LayoutParams params, final BannerAdListener... listeners) {
        final int identityHashCode = System.identityHashCode(context);
        CCLog.i("Trying admob banner");
        if (getAdmobBannerUnitId() != null) {
            if (adViewMap.get(identityHashCode) == null) {
                adViewMap.put(identityHashCode, new com.google.android.gms.ads.AdView(context));
                adViewMap.get(identityHashCode).setAdUnitId(getAdmobBannerUnitId());
                adViewMap.get(identityHashCode).setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                adViewMap.get(identityHashCode).setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        CCLog.i("Admob Banner not loaded");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        CCLog.i("Admob Banner loaded");
                        for (BannerAdListener listener : listeners) {
                            listener.onAdLoaded();
                        }
                    }
                });
                adViewLayout.addView(adViewMap.get(identityHashCode), params);
            }
            AdRequest.Builder builder = new AdRequest.Builder();

            // Each listed device receives test ads instead of live ones. The same list is applied
            // in the NativeExpressAdView overload of renderNativeAds.
            for (String device : TestDevices.TEST_DEVICES) {
                builder.addTestDevice(device);
            }
            final AdRequest adRequest = builder.build();
            adViewMap.get(identityHashCode).loadAd(adRequest);
        }
    }

    /**
     * Renders one native ad into templateContainer, or local cross-promotion ads when no provider
     * can render. The cross ads are read from local storage on the calling thread before the UI
     * work is posted. Each one is copied into a CrossPromoAd with its title, link and image
     * resource.
     */
    public static void renderNativeAds(final Activity context, final LinearLayout templateContainer, final NativeHeight nativeHeight) {
        final List<LinkedAd> cross = new DownloadAdsTask(context, AdLocations.native_ads).loadLocalAds();
        final List<CrossPromoAd> crossPromoAds = new ArrayList<>(cross.size());
        for (LinkedAd linkedAd : cross) {
            crossPromoAds.add(new CrossPromoAd(linkedAd.getTitle(), linkedAd.getLink(), linkedAd.getImgResource()));
        }
        final CrossPromoClickListener crossPromoClickListener = new CrossPromoClickListener() {
            @Override
            public void onClick(CrossPromoAd clickedAd) {
                // The clicked ad is matched back to its LinkedAd by image resource equality, and
                // only the first match reports the click through ClickAdsTask. Two ads sharing an
                // image resource therefore both resolve to the earlier one.
                for (LinkedAd linkedAd : cross) {
                    if (linkedAd.getImgResource().equals(clickedAd.getImgResource())) {
                        new ClickAdsTask(context, linkedAd).execute();
                        break;
                    }
                }
            }
        };


        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CCLog.e("natives: " + nativeAdses.size());
                boolean renderStatus = false;
                // Only the first provider with at least one ad is tried, because of the break
                // after the try. A render exception does not move on to the next provider. It
                // leaves renderStatus false, so the cross-promotion path below runs instead.
                for (NativeAds nativeAds : nativeAdses) {
                    CCLog.i("nativeAdCM: " + nativeAds.getClass().getName() + " -- " + nativeAds.getNativeAds().size());
                    if (nativeAds.getNativeAds().size() <= 0) {
                        continue;
                    }
                    try {
                        nativeAds.render(context, templateContainer, nativeHeight);
                        renderStatus = true;
                    } catch (Exception e) {
                        CCLog.e("nativeAdCM: failed to render AD", e);
                    }
                    break;
                }

                CCLog.e("nativeAdCM: render status: " + renderStatus);
                if (!renderStatus) {
                    // Cross-promotion ads are drawn only when no provider rendered and at least
                    // one local ad exists. Otherwise the container is left untouched.
                    if (crossPromoAds != null && crossPromoAds.size() > 0) {
                        CCLog.i("nativeAdCM Rendering crosspromo ads: " + String.valueOf(crossPromoAds));
                        CrossPromoInterstitial.render(context, templateContainer, crossPromoAds, crossPromoClickListener);
                    }
                }
            }
        });
    }

    /**
     * Loads an AdMob native express view with a request that marks every device in
     * TestDevices.TEST_DEVICES for test ads, the same list loadBanner uses.
     */
    public static void renderNativeAds(NativeExpressAdView adView) {
        AdRequest.Builder builder = new AdRequest.Builder();

        for (String device : TestDevices.TEST_DEVICES) {
            builder.addTestDevice(device);
        }
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
    }

    /**
     * Picks and shows one native ad, or a local cross-promotion ad, through NativeAsync's
     * doInBackground.
     */
    public static void showNativeAd(final Activity context, final ViewGroup mainLayout) {
        new NativeAsync(context, mainLayout).doInBackground();
    }


    public static void loadInterstitialWithActionWithDialog(final Activity context, final ActionAdListener listener) {
        new LoadInterstitalTask(context, listener).execute();
    }

    /**
     * The listener is stored before delegating, so the three-argument initialise can notify it.
     * The debug flag is passed on as the cross-promotion flag.
     */
    public static void initialise(Activity context, Container containerHolder, InitListener initListener, boolean debug) {
        AdsWrapper.initListener = initListener;
        initialise(context, containerHolder, debug);
    }

    /**
     * The last flag decides whether cross promotion is initialised; defaults to true.
     */
    public static void initialise(final Activity context, final Container containerHolder, boolean... debug) {
        // Only the last flag counts. Examples: initialise(a, c) keeps true, initialise(a, c,
        // false) gives false, and initialise(a, c, true, false) also gives false.
        boolean isHome = true;
        for (boolean flag : debug) {
            isHome = flag;
        }
        CCLog.i("Container: " + containerHolder.getContainerId());
        CCLog.i("Container: " + containerHolder.getLastRefreshTime());
        AdsConfig config = new AdsConfig();

        // In each block below, a non-empty guard key enables one network. Its weight comes from
        // the matching fr key and its end weight from the fre key, or 30 when that key is empty.
        // Integer.parseInt throws NumberFormatException on an empty or non-numeric weight. That
        // happens before any network is set up, so it reaches the caller and INITIALISED stays
        // false.
        if (!containerHolder.getString("cc-ads-appnext").isEmpty()) {
            config = config.appnext(containerHolder.getString("cc-ads-appnext"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-appnext")),
                    containerHolder.getString("cc-ads-fre-appnext").isEmpty() ? 30 : Integer.parseInt(containerHolder.getString("cc-ads-fre-appnext")));
        }
        // The mobilecore keys also feed superSonic. When the supersonic keys below are set as
        // well, their call comes second and its result is the config passed on.
        if (!containerHolder.getString("cc-ads-fr-mobilecore").isEmpty()) {
            config = config.superSonic(containerHolder.getString("cc-ads-uid-mobilecore"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-mobilecore")),
                    containerHolder.getString("cc-ads-fre-mobilecore").isEmpty() ? 30 : Integer.parseInt(containerHolder.getString("cc-ads-fre-mobilecore")));
        }
        if (!containerHolder.getString("cc-ads-fr-supersonic").isEmpty()) {
            config = config.superSonic(containerHolder.getString("cc-ads-uid-supersonic"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-supersonic")),
                    containerHolder.getString("cc-ads-fre-supersonic").isEmpty() ? 30 : Integer.parseInt(containerHolder.getString("cc-ads-fre-supersonic")));
        }
        // AdMob reads a rewarded unit and a native unit alongside the interstitial unit, and it
        // takes no end weight.
        if (!containerHolder.getString("cc-ads-fr-admob").isEmpty()) {
            config = config.admobInterstitialAdUnit(containerHolder.getString("cc-ads-uid-admob"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-admob")),
                    containerHolder.getString("cc-ads-uid-admob-adreward"),
                    containerHolder.getString("cc-ads-uid-admob-native")
            );
        }
        // Applovin is enabled by its weight alone. No id key is read for it.
        if (!containerHolder.getString("cc-ads-fr-applovin").isEmpty()) {
            config = config.applovin(
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-applovin")),
                    containerHolder.getString("cc-ads-fre-applovin").isEmpty() ? 30 : Integer.parseInt(containerHolder.getString("cc-ads-fre-applovin"))
            );
        }

        // Facebook is enabled by its placement key, not by cc-ads-fr-fb. That weight key must
        // still hold a number whenever the placement is set.
        if (!containerHolder.getString("cc-ads-plid-fb").isEmpty()) {
            config = config.fb(containerHolder.getString("cc-ads-plid-fb"),
                    containerHolder.getString("cc-ads-pnative-fb"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-fb")),
                    containerHolder.getString("cc-ads-fre-fb").isEmpty() ? 30 : Integer.parseInt(containerHolder.getString("cc-ads-fre-fb")));
        }
        // Chartboost takes an app id and a signature and no end weight.
        if (!containerHolder.getString("cc-ads-fr-chboost").isEmpty()) {
            config = config.chartboost(containerHolder.getString("cc-ads-uid-chboost-id"),
                    containerHolder.getString("cc-ads-uid-chboost-sig"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-chboost")));
        }

        if (!containerHolder.getString("cc-ads-fr-startapp").isEmpty()) {
            config = config.startApp(containerHolder.getString("cc-ads-uid-startapp-did"),
                    containerHolder.getString("cc-ads-uid-startapp-aid"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-startapp")),
                    containerHolder.getString("cc-ads-fre-startapp").isEmpty() ? 30 : Integer.parseInt(containerHolder.getString("cc-ads-fre-startapp")));
        }
        // The end weight is written with the condition inverted, but the result matches the other
        // blocks: the parsed value when the key is set, otherwise 30.
        if (!containerHolder.getString("cc-ads-fr-adcolony").isEmpty()) {
            config = config.adColony(containerHolder.getString("cc-ads-uid-adcolony-aid"),
                    containerHolder.getString("cc-ads-uid-adcolony-zid"),
                    containerHolder.getString("cc-ads-uid-adcolony-zidr"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-adcolony")),
                    !containerHolder.getString("cc-ads-fre-adcolony").isEmpty() ? Integer.parseInt(containerHolder.getString("cc-ads-fre-adcolony")) : 30);
        }
        // Banner units carry no weight. They are only read back through getAdmobBannerUnitId and
        // getFBBannerUnitId after init.
        if (!containerHolder.getString("cc-ads-uid-admob-banner").isEmpty()) {
            config = config.admobBannerAdUnit(containerHolder.getString("cc-ads-uid-admob-banner"));
        }

        if (!containerHolder.getString("cc-ads-pbanner-fb").isEmpty()) {
            config = config.fbBannerAdUnit(containerHolder.getString("cc-ads-pbanner-fb"));
        }

        // Vungle takes an id and a weight but no end weight, so it never enters the exit table.
        if (!containerHolder.getString("cc-ads-fr-vungle").isEmpty()) {
            config = config.vungle(
                    containerHolder.getString("cc-ads-uid-vungle"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-vungle"))
            );
        }
        initialise(context, config, isHome);
    }


    /**
     * Variant that reads iim keys. For mobilecore, AdMob and StartApp, a default key set is used
     * when the iim guard key is empty. The Supersonic and StartApp end weights are fixed at 50.
     * AdMob's rewarded and native units still come from the cc keys. Passing false skips the
     * cross-promotion downloads and JalbeZa. parseInt failures reach the caller as in the cc
     * variant.
     */
    public static void initialiseIIM(final Activity context, final Container containerHolder) {

        AdsConfig config = new AdsConfig();
        if (!containerHolder.getString("iim-ads-fr-mobilecore").isEmpty()) {
            config = config.superSonic(containerHolder.getString("iim-ads-uid-mobilecore"),
                    Integer.parseInt(containerHolder.getString("iim-ads-fr-mobilecore")),
                    50);
        } else if (!containerHolder.getString("default-ads-fr-mobilecore").isEmpty()) {
            config = config.superSonic(
                    containerHolder.getString("default-ads-uid-mobilecore"),
                    Integer.parseInt(containerHolder.getString("default-ads-fr-mobilecore")),
                    50);
        }
        // The supersonic keys come after the mobilecore or default ones, so when both are set this
        // call is the later one.
        if (!containerHolder.getString("iim-ads-fr-supersonic").isEmpty()) {
            config = config.superSonic(containerHolder.getString("iim-ads-uid-supersonic"),
                    Integer.parseInt(containerHolder.getString("iim-ads-fr-supersonic")),
                    50);
        }
        if (!containerHolder.getString("iim-ads-fr-applovin").isEmpty()) {
            config = config.applovin(
                    Integer.parseInt(containerHolder.getString("iim-ads-fr-applovin")),
                    containerHolder.getString("iim-ads-fre-applovin").isEmpty() ? 30 : Integer.parseInt(containerHolder.getString("iim-ads-fre-applovin"))
            );
        }
        if (!containerHolder.getString("iim-ads-fr-admob").isEmpty()) {
            config = config.admobInterstitialAdUnit(containerHolder.getString("iim-ads-uid-admob"),
                    Integer.parseInt(containerHolder.getString("iim-ads-fr-admob")),
                    containerHolder.getString("cc-ads-uid-admob-adreward"),
                    containerHolder.getString("cc-ads-uid-admob-native")
            );
        } else if (!containerHolder.getString("default-ads-fr-admob").isEmpty()) {
            config = config.admobInterstitialAdUnit(containerHolder.getString("default-ads-uid-admob"),
                    Integer.parseInt(containerHolder.getString("default-ads-fr-admob")),
                    containerHolder.getString("cc-ads-uid-admob-adreward"),
                    containerHolder.getString("cc-ads-uid-admob-native")
            );
        }

        if (!containerHolder.getString("iim-ads-fr-startapp").isEmpty()) {
            config = config.startApp(containerHolder.getString("iim-ads-uid-startapp-did"),
                    containerHolder.getString("iim-ads-uid-startapp-aid"),
                    Integer.parseInt(containerHolder.getString("iim-ads-fr-startapp")),
                    50);
        } else if (!containerHolder.getString("default-ads-fr-startapp").isEmpty()) {
            config = config.startApp(containerHolder.getString("default-ads-uid-startapp-did"),
                    containerHolder.getString("default-ads-uid-startapp-aid"),
                    Integer.parseInt(containerHolder.getString("default-ads-fr-startapp")),
                    50);
        }
        if (!containerHolder.getString("iim-ads-plid-fb").isEmpty()) {
            config = config.fb(containerHolder.getString("iim-ads-plid-fb"),
                    containerHolder.getString("iim-ads-pnative-fb"),
                    Integer.parseInt(containerHolder.getString("iim-ads-fr-fb")),
                    containerHolder.getString("iim-ads-fre-fb").isEmpty() ? 30 : Integer.parseInt(containerHolder.getString("iim-ads-fre-fb")));
        }
        if (!containerHolder.getString("iim-ads-appnext").isEmpty()) {
            config = config.appnext(containerHolder.getString("iim-ads-appnext"),
                    Integer.parseInt(containerHolder.getString("iim-ads-fr-appnext")),
                    !containerHolder.getString("iim-ads-fre-appnext").isEmpty() ? Integer.parseInt(containerHolder.getString("iim-ads-fre-appnext")) : 30);
        }

        if (!containerHolder.getString("iim-ads-uid-admob-banner").isEmpty()) {
            config = config.admobBannerAdUnit(containerHolder.getString("iim-ads-uid-admob-banner"));
        }

        if (!containerHolder.getString("iim-ads-pbanner-fb").isEmpty()) {
            config = config.fbBannerAdUnit(containerHolder.getString("iim-ads-pbanner-fb"));
        }

        initialise(context, config, false);
    }

    /**
     * Debug variant over the cc keys with fixed values. AppNext's third argument is 100, and
     * Facebook gets 10 for both its weight and its end weight. StartApp and AdColony get an end
     * weight of 0, which keeps them out of the exit table. Applovin and Supersonic are not read
     * here. Cross promotion is always enabled.
     */
    public static void initialiseDebug(final Activity context, final Container containerHolder) {

        AdsConfig config = new AdsConfig();
        if (!containerHolder.getString("cc-ads-appnext").isEmpty()) {
            config = config.appnext(containerHolder.getString("cc-ads-appnext"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-appnext")),
                    100);
        }
        if (!containerHolder.getString("cc-ads-plid-fb").isEmpty()) {
            config = config.fb(containerHolder.getString("cc-ads-plid-fb"),
                    containerHolder.getString("cc-ads-pnative-fb"),
                    10,
                    10);
        }

        if (!containerHolder.getString("cc-ads-fr-admob").isEmpty()) {
            config = config.admobInterstitialAdUnit(containerHolder.getString("cc-ads-uid-admob"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-admob")),
                    containerHolder.getString("cc-ads-uid-admob-adreward"),
                    containerHolder.getString("cc-ads-uid-admob-native")
            );
        }
        if (!containerHolder.getString("cc-ads-fr-vungle").isEmpty()) {
            config = config.vungle(
                    containerHolder.getString("cc-ads-uid-vungle"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-vungle"))
            );
        }
        if (!containerHolder.getString("cc-ads-fr-chboost").isEmpty()) {
            config = config.chartboost(containerHolder.getString("cc-ads-uid-chboost-id"),
                    containerHolder.getString("cc-ads-uid-chboost-sig"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-chboost")));
        }

        if (!containerHolder.getString("cc-ads-fr-startapp").isEmpty()) {
            config = config.startApp(containerHolder.getString("cc-ads-uid-startapp-did"),
                    containerHolder.getString("cc-ads-uid-startapp-aid"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-startapp")),
                    0);
        }
        if (!containerHolder.getString("cc-ads-fr-adcolony").isEmpty()) {
            config = config.adColony(containerHolder.getString("cc-ads-uid-adcolony-aid"),
                    containerHolder.getString("cc-ads-uid-adcolony-zid"),
                    containerHolder.getString("cc-ads-uid-adcolony-zidr"),
                    Integer.parseInt(containerHolder.getString("cc-ads-fr-adcolony")),
                    0);
        }
        if (!containerHolder.getString("cc-ads-uid-admob-banner").isEmpty()) {
            config = config.admobBannerAdUnit(containerHolder.getString("cc-ads-uid-admob-banner"));
        }

        if (!containerHolder.getString("cc-ads-pbanner-fb").isEmpty()) {
            config = config.fbBannerAdUnit(containerHolder.getString("cc-ads-pbanner-fb"));
        }
        initialise(context, config, true);
    }


    /**
     * Only the first call has any effect. The networks are registered in a fixed order: AdMob,
     * Facebook, Chartboost, Applovin, Vungle, AdColony, AppNext, StartApp, then JalbeZa when
     * isHome is set. That order is the order of nets and of the weight ranges. Supersonic
     * registers later, from its IdAsync callback. A Throwable from a step stops the steps after
     * it. Networks already registered stay, and INITIALISED still becomes true.
     */
    public static void initialise(final Activity context, AdsConfig config, boolean isHome) {
        if (INITIALISED) {
            CCLog.w("AdsWrapper already initialised.");
        } else {
            // The first activity and config are stored before any network is built, because every
            // init helper reads CONTEXT.
            CONTEXT = context;
            ADSCONFIG = config;

            CCLog.i("Initializing Ads CM status: " + isHome);
            // CurrentIndexes is an inner class, so it needs an AdsWrapper instance. One cursor
            // pair is shared by all the helpers below, so their key ranges follow each other
            // without gaps or overlap.
            final CurrentIndexes currentIndexes = new AdsWrapper().new CurrentIndexes();
            try {
                initAdmob(config, currentIndexes);
                initFB(config, currentIndexes);

                initChartBoost(config, currentIndexes);
                initApplovin(config, currentIndexes);
                initVungle(config, currentIndexes);
                initAdcolony(config, currentIndexes);
                initAppnext(config, currentIndexes);

                initStartApp(config, currentIndexes);
                initSupersonic(config, currentIndexes);

                initNativeAdsOnList(config);
                // Only this branch downloads the three cross-promotion locations and adds JalbeZa.
                // JalbeZa's range therefore comes after every synchronous network.
                if (isHome) {
                    CCLog.i("Init cosmic mobile apps");
                    DownloadAdsTask iconCrossDataSaver = new DownloadAdsTask(context, AdLocations.launcher);
                    // The click and view listeners set on these download tasks have empty bodies.
                    iconCrossDataSaver.setOnCrossClickListener(new OnCrossClickListener() {
                        @Override
                        public void onItemClick(LinkedAd linkedAd) {

                        }
                    });
                    iconCrossDataSaver.setOnCrossViewListener(new OnCrossViewListener() {
                        @Override
                        public void onItemView(LinkedAd linkedAd) {

                        }
                    });
                    iconCrossDataSaver.execute();

                    DownloadAdsTask offerwallCrossDataSaver = new DownloadAdsTask(context, AdLocations.offerwall);
                    offerwallCrossDataSaver.setOnCrossClickListener(new OnCrossClickListener() {
                        @Override
                        public void onItemClick(LinkedAd linkedAd) {

                        }
                    });
                    offerwallCrossDataSaver.setOnCrossViewListener(new OnCrossViewListener() {
                        @Override
                        public void onItemView(LinkedAd linkedAd) {

                        }
                    });
                    offerwallCrossDataSaver.execute();

                    DownloadAdsTask nativeCrossDataSaver = new DownloadAdsTask(context, AdLocations.native_ads);
                    nativeCrossDataSaver.setOnCrossClickListener(new OnCrossClickListener() {
                        @Override
                        public void onItemClick(LinkedAd linkedAd) {

                        }
                    });
                    nativeCrossDataSaver.setOnCrossViewListener(new OnCrossViewListener() {
                        @Override
                        public void onItemView(LinkedAd linkedAd) {

                        }
                    });
                    nativeCrossDataSaver.execute();
                    initJalbeZa(config, currentIndexes);
                }

                // INITIALISED is set before initComplete runs, so isInitilized() already returns
                // true inside the listener.
                INITIALISED = true;
                if (initListener != null) {
                    CCLog.i("Notify init complete");
                    initListener.initComplete();
                }
            } catch (Throwable e) {
                // Marked initialised on failure too. Callers then use whatever networks were
                // registered before the throw, and a later initialise does not retry.
                INITIALISED = true;
                CCLog.e("Failed to init some libs...", e);
                if (initListener != null) {
                    CCLog.i("Notify init failed");
                    initListener.initFailed(e.getMessage());
                }
            }

        }
    }

    /**
     * Each call replaces the shared NativeAdsRefreshed that renderNativeAdRefreshed draws from.
     */
    public static void initNativeAdsOnList(AdsConfig config) {
        nativeAdsRefreshed = new NativeAdsRefreshed(config);
    }

    /**
     * Registers JalbeZa with weight 1 in both tables. Example: if AdMob 30 and Facebook 20 already
     * fill keys 0 to 49, JalbeZa gets key 50 in ads and a 1 in 51 chance. A Throwable from its
     * constructor is only logged and leaves both tables unchanged.
     */
    private static void initJalbeZa(AdsConfig config, final CurrentIndexes currentIndexes) {
        CCLog.i("Initializing JalbeZaInterstitial");
        try {
            final JalbeZaInterstitial jalbeZaInterstitial = new JalbeZaInterstitial(CONTEXT);
            nets.add(jalbeZaInterstitial);
            addProbability(1, currentIndexes, jalbeZaInterstitial);
            addProbabilityEnd(1, currentIndexes, jalbeZaInterstitial);

            CCLog.i("All nets: " + nets);
        } catch (Throwable e) {
            CCLog.e("Failed to init JalbeZaInterstitial", e);
        }

    }

    /**
     * Facebook needs an interstitial id and a positive weight. It is registered as a native
     * provider, a regular interstitial and an exit interstitial. The shared interstitialAd is
     * built on CONTEXT, and onDestroy releases it only for that activity.
     */
    private static void initFB(final AdsConfig config, final CurrentIndexes currentIndexes) {
        if (config.fbInterstitialId != null && config.fbProbability > 0) {
            CCLog.i("Initializing StartApp: " + config.fbProbability);

            // The test devices are registered before any Facebook ad object is built.
            AdSettings.addTestDevices(TestDevices.TEST_DEVICES_FB);

            interstitialAd = new com.facebook.ads.InterstitialAd(CONTEXT, config.fbInterstitialId);

            final FBInterstitial fbInterstitial = new FBInterstitial(CONTEXT, interstitialAd, config.fbNativeId);

            if (config.fbProbability > 0) {
                nativeAdses.add(fbInterstitial);
                nets.add(fbInterstitial);
                addProbability(config.fbProbability, currentIndexes, fbInterstitial);
                addProbabilityEnd(config.fbEndProbability, currentIndexes, fbInterstitial);
            }
        }
    }

    /**
     * Vungle gets only a regular weight. An Exception from the SDK is logged and leaves it
     * unregistered, and the later init steps still run.
     */
    private static void initVungle(final AdsConfig config, final CurrentIndexes currentIndexes) {
        if (config.vungleAppId != null && config.vungleProbability > 0) {
            try {
                vunglePub = VunglePub.getInstance();
                CCLog.i("Initializing Vungle: " + config.vungleProbability);
                vunglePub.init(CONTEXT, config.vungleAppId);

                final VungleInterstitial vungleInterstitial = new VungleInterstitial(vunglePub);

                if (config.vungleProbability > 0) {
                    nets.add(vungleInterstitial);
                    addProbability(config.vungleProbability, currentIndexes, vungleInterstitial);
                }
            } catch (Exception e) {
                CCLog.e("Failed to init the vungle...");
            }
        } else {
            CCLog.i("Cannot init Vungle: " + config.vungleProbability);
        }
    }

    /**
     * Only the app key is required, with no weight check at this point. Everything that needs the
     * user id waits for the IdAsync callback. The callback reads currentIndexes when it runs, so
     * Supersonic's range starts wherever the cursor stands at that moment. The
     * SuperSonicInterstitial is set as the listener for interstitial, rewarded video and offer
     * wall. It is added only to nets and ads, and only with a positive weight.
     */
    private static void initSupersonic(final AdsConfig adsConfig, final CurrentIndexes currentIndexes) {
        // offer wall, interstitial and rewarded video are initialised once the user id is known
        if (adsConfig.supersonicAppKey != null) {
            CCLog.i("Initializing Supersonic: " + adsConfig.superSonicProbability);
            mMediationAgent = SupersonicFactory.getInstance();
            SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
            a_2.a().a(CONTEXT);


            mMediationAgent.setLogListener(new LogListener() {
                @Override
                public void onLog(SupersonicLogger.SupersonicTag supersonicTag, String message, int logLevel) {
                    CCLog.i(message);
                }
            });

            final IdAsync idAsync = new IdAsync(new OnFinishCallback() {
                @Override
                public void onPostExecute(String userId) {
                    CCLog.i("Supersonic user id: " + userId);
                    final SuperSonicInterstitial superSonicInterstitial = new SuperSonicInterstitial(CONTEXT, userId, adsConfig.supersonicAppKey);
                    mMediationAgent.setInterstitialListener(superSonicInterstitial);
                    mMediationAgent.setRewardedVideoListener(superSonicInterstitial);
                    mMediationAgent.setOfferwallListener(superSonicInterstitial);


                    // Interstitial, rewarded video and offer wall are each initialised with the
                    // same app key and user id, after the listeners are set.
                    mMediationAgent.initInterstitial(CONTEXT, adsConfig.supersonicAppKey, userId);
                    mMediationAgent.initRewardedVideo(CONTEXT, adsConfig.supersonicAppKey, userId);
                    mMediationAgent.initOfferwall(CONTEXT, adsConfig.supersonicAppKey, userId);


                    if (adsConfig.superSonicProbability > 0) {
                        nets.add(superSonicInterstitial);
                        addProbability(adsConfig.superSonicProbability, currentIndexes, superSonicInterstitial);
                    }
                }
            });
            idAsync.execute(CONTEXT);
        }
    }


    /**
     * StartApp needs both ids and a positive weight. It also adds the only offer wall registered
     * in this file, so prepareOfferWall can return a wall only when StartApp was set up. An
     * Exception is logged and skips the rest of StartApp's registration.
     */
    private static void initStartApp(final AdsConfig config, final CurrentIndexes currentIndexes) {
        if (config.startAppId != null && config.startAppDeveloperId != null && config.startAppProbability > 0) {
            CCLog.i("Initializing StartApp: " + config.startAppProbability);

            try {
                StartAppSDK.init(CONTEXT, config.startAppDeveloperId, config.startAppId, false);
                startAppAd = new StartAppAd(CONTEXT);
                startAppNativeAd = new StartAppNativeAd(CONTEXT);
                final StartAppInterstitial startAppInterstitial = new StartAppInterstitial(CONTEXT, startAppAd, startAppNativeAd);

                if (config.startAppProbability > 0) {
                    nets.add(startAppInterstitial);
                    addProbability(config.startAppProbability, currentIndexes, startAppInterstitial);
                    addProbabilityEnd(config.startAppEndProbability, currentIndexes, startAppInterstitial);
                }

                StartAppOfferWall wall = new StartAppOfferWall(startAppAd);
                offerwalls.add(wall);
            } catch (Exception e) {
                CCLog.e("Failed to init StartApp: " + config.startAppProbability);
            }
        }
    }

    /**
     * AdColony needs an app id, a zone id and a positive weight. Its rewarded zone is passed to
     * AdColonyInterstitial, but the network is not added to adrewards.
     */
    private static void initAdcolony(final AdsConfig config, final CurrentIndexes currentIndexes) {
        if (config.adColonyAppId != null && config.adColonyZoneId != null && config.adColonyProbability > 0) {
            CCLog.i("Initializing Adcolony: " + config.adColonyProbability);
            b.a(CONTEXT, config.adColonyAppId, config.adColonyZoneId);
            final AdColonyInterstitial adColonyInterstitial = new AdColonyInterstitial(config.adColonyZoneId, config.adColonyAdrewardsZoneId);

            if (config.adColonyProbability > 0) {
                nets.add(adColonyInterstitial);
                addProbability(config.adColonyProbability, currentIndexes, adColonyInterstitial);
                addProbabilityEnd(config.adColonyEndProbability, currentIndexes, adColonyInterstitial);
            }
        }
    }

    /**
     * AppNext is skipped on devices without telephony, as isPhone reports. It is registered as a
     * native provider and a regular interstitial, with no end weight. The else branch logs for any
     * of the three failed conditions, not only the phone check.
     */
    private static void initAppnext(final AdsConfig config, final CurrentIndexes currentIndexes) {
        if (config.appNextPlacementId != null && config.appNextProbability > 0 && isPhone(CONTEXT)) {
            CCLog.i("Initializing AppNextInterstitial: " + config.appNextProbability);

            final AppNextInterstitial appNextInterstitial = new AppNextInterstitial(CONTEXT, config.appNextPlacementId);

            if (config.appNextProbability > 0) {
                nets.add(appNextInterstitial);
                nativeAdses.add(appNextInterstitial);
                addProbability(config.appNextProbability, currentIndexes, appNextInterstitial);
            }

        } else {
            CCLog.w("Cannot init AppNextInterstitial. Is phone: " + isPhone(CONTEXT));
        }
    }

    /**
     * Applovin is enabled by its weight alone. The instance is kept in applovinInterstitial so
     * that onResume can forward to it.
     */
    private static void initApplovin(final AdsConfig config, final CurrentIndexes currentIndexes) {
        if (config.applovinProbability > 0) {
            CCLog.i("Initializing Applovin: " + config.applovinProbability);
            AppLovinSdk.initializeSdk(CONTEXT);
            applovinInterstitial = new ApplovinInterstitial(CONTEXT);

            if (config.applovinProbability > 0) {
                nets.add(applovinInterstitial);
                addProbability(config.applovinProbability, currentIndexes, applovinInterstitial);
                addProbabilityEnd(config.applovinEndProbability, currentIndexes, applovinInterstitial);
            }

        } else {
            CCLog.w("Cannot init Applovin. Is phone: " + isPhone(CONTEXT));
        }
    }


    /**
     * Reports false when the phone type is PHONE_TYPE_NONE, which is what devices without a
     * cellular radio return.
     */
    private static boolean isPhone(Activity activity) {
        final TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chartboost is started and its onCreate is called here. onStart, onResume, onPause, onStop
     * and onDestroy repeat this same condition before forwarding. It is the only network added to
     * adrewards, and it takes no end weight.
     */
    private static void initChartBoost(final AdsConfig config, final CurrentIndexes currentIndexes) {
        if (config.chartboostAppId != null && config.chartboostAppSignature != null && config.chartboostProbability > 0) {
            CCLog.i("Initializing ChartBoost: " + config.chartboostProbability);
            CCLog.i("ChartBoost app id: " + config.chartboostAppId);
            CCLog.i("ChartBoost app signature set");
            CCLog.i("ChartBoost probability: " + config.chartboostProbability);
            Chartboost.startWithAppId(CONTEXT, config.chartboostAppId, config.chartboostAppSignature);
            // Every Chartboost log level is enabled whenever Chartboost is set up.
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.onCreate(CONTEXT);

            final ChartBoostInterstitial chartBoostInterstitial = new ChartBoostInterstitial();

            if (config.chartboostProbability > 0) {
                nets.add(chartBoostInterstitial);
                adrewards.add(chartBoostInterstitial);
                addProbability(config.chartboostProbability, currentIndexes, chartBoostInterstitial);
            }
            CCLog.i("Initializing ChartBoost finished.");
        }
    }

    /**
     * AdMob needs an interstitial unit and a positive weight. The network also serves native ads
     * and rewarded video through the native and reward units. admobAdReward is kept so the
     * lifecycle hooks can forward to it.
     */
    private static void initAdmob(final AdsConfig config, final CurrentIndexes currentIndexes) {
        if (config.admobInterstitialAdUnit != null && config.adMobProbability > 0) {
            CCLog.i("Initializing AdmobInterstitial: " + config.adMobProbability);
            CCLog.i("Initializing AdmobInterstitial ad unit: " + config.admobInterstitialAdUnit);

            MobileAds.initialize(CONTEXT, config.admobInterstitialAdUnit);
            admobInterstitial = new InterstitialAd(CONTEXT);
            admobInterstitial.setAdUnitId(config.admobInterstitialAdUnit);
            admobAdReward = MobileAds.getRewardedVideoAdInstance(CONTEXT);

            final AdMobInterstitial admobInterstitialNet = new AdMobInterstitial(admobInterstitial, admobAdReward, CONTEXT, config.admobNativeAdUnit, config.admobAdrewardAdUnit);

            if (config.adMobProbability > 0) {
                nativeAdses.add(admobInterstitialNet);
                nets.add(admobInterstitialNet);
                addProbability(config.adMobProbability, currentIndexes, admobInterstitialNet);
            }
        }
    }

    /**
     * Maps the next {@code probability} indexes to the network, so a random index picks it proportionally.
     */
    private static void addProbability(int probability, CurrentIndexes currentIndexes, ShowInterstital showInterstital) {
        CCLog.i("Adding probability Start: " + currentIndexes.startIndex + " - " + (currentIndexes.startIndex + probability));
        // Example: with startIndex 30 and probability 20, keys 30 to 49 map to this network and
        // startIndex becomes 50. A probability of 0 adds no keys and leaves the cursor where it
        // was.
        final int res = currentIndexes.startIndex + probability;
        for (int i = currentIndexes.startIndex; i < res; i++) {
            ads.put(i, showInterstital);
        }
        currentIndexes.startIndex = res;
    }

    /**
     * Same scheme for the exit table, using endIndex. The two tables are numbered independently.
     */
    private static void addProbabilityEnd(int probability, CurrentIndexes currentIndexes, ShowInterstitalEnd showInterstitalEnd) {
        CCLog.i("Adding probability END: " + currentIndexes.endIndex + " - " + (currentIndexes.endIndex + probability));
        final int res = currentIndexes.endIndex + probability;
        for (int i = currentIndexes.endIndex; i < res; i++) {
            adEnds.put(i, showInterstitalEnd);
        }
        currentIndexes.endIndex = res;
    }

    /**
     * Any value other than VERBOSE or RELEASE only logs a warning.
     */
    public static void setDebugLogLevel(int type) {
        if (type == VERBOSE || type == RELEASE) {
            LOGGING = type;
        } else {
            CCLog.w("Warning: You should pass in TellaToAds.VERBOSE or TellaToAds.RELEASE into TellaToAds.setDebugLogLevel()");
        }
    }

    /**
     * Matches the exact class with ==, so a subclass does not match. The first net of that class
     * decides, even when it is unavailable and a later one of the same class would be available.
     * Returns false before init or when nothing matches.
     */
    public static boolean checkAvailableInterstitial(Class<?> netClass) {
        if (isInitilized()) {
            for (ShowInterstital net : nets) {
                if (net.getClass() == netClass) {
                    CCLog.i("found net: " + net);
                    return net.isAvailable();
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any rewarded network has an ad ready. Always false before init.
     */
    public static boolean checkAvailableAdRewarded() {
        if (isInitilized()) {
            for (ShowAdReward adreward : adrewards) {
                CCLog.i("checkAvailableAdRewarded: " + adreward.isAvailableAdrewards());
                if (adreward.isAvailableAdrewards()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the first net of exactly class netClass. It returns false and never calls startAction
     * when init is done but no net matches. Before init, startAction runs at once.
     */
    public static boolean loadInterstitialWithAction(Activity context, ActionAdListener actionAdListener, Class<?> netClass) {
        if (isInitilized()) {
            for (ShowInterstital net : nets) {
                if (net.getClass() == netClass) {
                    CCLog.i("Found net: " + net);
                    net.showWithAction(context, actionAdListener);
                    return true;
                }
            }
        } else {
            CCLog.i("Not initialized");
            actionAdListener.startAction();
        }
        return false;
    }

    /**
     * Empty netClasses accepts any rewarded network. Otherwise the network's exact class must be
     * in the list. The first available match, in registration order, is shown. startActionFailed
     * runs when nothing matches or before init.
     */
    public static void loadAdrewardWithAction(Activity context, ActionAdRewardListener actionAdRewardListener, Class<?>... netClasses) {
        final List<Class<?>> list = new ArrayList<>();
        for (Class<?> netClass : netClasses) {
            list.add(netClass);
        }

        if (isInitilized()) {
            boolean success = false;
            for (ShowAdReward adReward : adrewards) {
                if ((adReward.isAvailableAdrewards() && list.size() == 0) || (adReward.isAvailableAdrewards() && list.contains(adReward.getClass()))) {
                    adReward.showAdRewardWithAction(context, actionAdRewardListener);
                    success = true;
                    break;
                }
            }
            if (!success) {
                actionAdRewardListener.startActionFailed();
            }
        } else {
            CCLog.i("Not initialized");
            actionAdRewardListener.startActionFailed();
        }
    }

    /**
     * Weighted pick with fallback. Example: with AdMob on keys 0 to 29 and Facebook on 30 to 49,
     * nextInt(50) returning 35 picks Facebook. If the pick is unavailable, nets is walked in
     * registration order, skipping the pick, and the first available network is shown. startAction
     * runs when nothing was shown, when offline, before init, or when the table is empty.
     */
    public static void loadInterstitialWithAction(Activity context, ActionAdListener actionAdListener) {
        if (isInitilized() && isNetAvailable(context) && ads.size() > 0) {
            CCLog.i("Action interstital size: " + ads.size());

            // With non-negative weights the keys run from 0 to size minus 1, so nextInt(size)
            // lands on a registered key.
            final int nextInt = random.nextInt(ads.size());
            CCLog.i("cc-random: " + nextInt);
            ShowInterstital interstital = ads.get(nextInt);
            // An index that no network owns falls back to the first registered network.
            if (interstital == null && nets.size() > 0) {
                interstital = nets.get(0);
            }

            CCLog.i("cc-random: " + (interstital != null ? interstital.getClass().getName() : null));

            boolean showed = false;
            if (interstital != null) {
                if (interstital.isAvailable()) {
                    // showed holds showWithAction's own result. If it returns false, startAction
                    // runs below.
                    showed = interstital.showWithAction(context, actionAdListener);
                } else {
                    for (ShowInterstital ad : nets) {
                        if (ad != interstital) {
                            try {
                                if (ad.isAvailable()) {
                                    showed = ad.showWithAction(context, actionAdListener);
                                    break;
                                }
                            } catch (Exception e) {
                                CCLog.i("Failed to check interstital.");
                                // startAction runs here once and nothing more is tried, so the
                                // action neither runs twice nor under a later net's ad.
                                actionAdListener.startAction();
                                return;
                            }
                        }
                    }
                }

                if (!showed) {
                    CCLog.i("No interstitial found. Start the action.");
                    actionAdListener.startAction();
                }
            } else {
                CCLog.i("No interstitial found! Starting acttion.");
                actionAdListener.startAction();
            }

        } else {
            CCLog.i("Not initialized");
            actionAdListener.startAction();
        }
    }

    /**
     * Only the Wi-Fi and mobile networks are checked. Any exception while asking counts as offline
     * and yields false.
     */
    public static Boolean isNetAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if ((wifiInfo != null && wifiInfo.isConnected())
                    || (mobileInfo != null && mobileInfo.isConnected())) {
                CCLog.e("Net status: true");
                return true;
            }
            CCLog.e("Net status: false");
        } catch (Exception e) {
            CCLog.e("Error checking connection", e);
        }

        return false;
    }

    /**
     * Picks an exit interstitial from adEnds in the same weighted way. If the pick is missing or
     * unavailable, the first available value of the map is shown. onClick runs when nothing was
     * shown, when offline, or before init.
     */
    public static void loadInterstitialEnd(Activity context, EndAdListener endAdListener) {
        if (isInitilized() && isNetAvailable(context)) {
            boolean showed = false;
            CCLog.i("End interstital size: " + adEnds.size());
            if (adEnds.size() > 0) {
                final int nextInt = random.nextInt(adEnds.size());
                CCLog.i("Rnadom id end: " + nextInt);
                ShowInterstitalEnd interstitial = adEnds.get(nextInt);
                if (interstitial != null && interstitial.isAvailable()) {
                    showed = interstitial.showEnd(context, endAdListener);
                } else {
                    // Values repeat once per weight index, so this may check the same network many
                    // times. showed is what showEnd returns, so onClick runs below if it showed none.
                    for (ShowInterstitalEnd ad : adEnds.values()) {
                        if (ad.isAvailable()) {
                            showed = ad.showEnd(context, endAdListener);
                            break;
                        }
                    }
                }
            }
            if (!showed) {
                CCLog.i("No end network");
                endAdListener.onClick();
            }
        } else {
            CCLog.i("Not initialized or no network");
            endAdListener.onClick();
        }
    }

    /**
     * Needs no network check and runs no action. An empty netClasses accepts any class. Otherwise
     * the network's exact class must be listed. The result reads isAvailable just before show, so
     * it reports availability, not whether show succeeded. Returns false before init or when the
     * table is empty.
     */
    public static boolean loadInterstitial(Activity context, Class<?>... netClasses) {
        boolean success = false;
        if (isInitilized() && ads.size() > 0) {
            final List<Class<?>> list = new ArrayList<>();
            for (Class<?> netClass : netClasses) {
                list.add(netClass);
            }

            final int nextInt = random.nextInt(ads.size());
            CCLog.i("cc-random: " + nextInt);
            CCLog.i("cc-available-nets: " + list);
            ShowInterstital interstital = ads.get(nextInt);
            // An index that no network owns falls back to the first registered network.
            if (interstital == null && nets.size() > 0) {
                interstital = nets.get(0);
            }
            if (interstital != null) {
                if (interstital.isAvailable() && (list.contains(interstital.getClass()) || list.size() == 0)) {
                    success = interstital.isAvailable();
                    interstital.show(context);
                } else {
                    for (ShowInterstital ad : nets) {
                        if (ad != interstital) {
                            if (ad.isAvailable() && (list.contains(ad.getClass()) || list.size() == 0)) {
                                success = ad.isAvailable();
                                ad.show(context);
                                break;
                            }
                        }
                    }
                }
            }
            CCLog.i("Interstitial showed: " + success);
        }
        return success;
    }

    /**
     * Forwards resume to each SDK that was set up and to this activity's AdMob banner. The
     * Chartboost check repeats the initChartBoost condition. Facebook banners are not resumed
     * here.
     */
    public static void onResume(Activity context) {
        int identityHashCode = System.identityHashCode(context);
        if (ADSCONFIG != null && ADSCONFIG.chartboostAppId != null && ADSCONFIG.chartboostAppSignature != null && ADSCONFIG.chartboostProbability > 0) {
            try {
                Chartboost.onResume(context);
            } catch (Exception e) {
                CCLog.e(e.getMessage(), e);
            }
        }

        if (admobAdReward != null) {
            admobAdReward.resume(context);
        }
        if (startAppAd != null) {
            startAppAd.onResume();
        }
        if (mMediationAgent != null) {
            mMediationAgent.onResume(context);
        }

        if (adViewMap.get(identityHashCode) != null) {
            try {
                adViewMap.get(identityHashCode).resume();
            } catch (Exception e) {
                CCLog.e(e.getMessage(), e);
            }
        }
        if (applovinInterstitial != null) {
            applovinInterstitial.onResume(context);
        }
    }


    /**
     * Mirror of onResume for pause. This activity's AdMob banner is paused, and Applovin is not
     * forwarded.
     */
    public static void onPause(Activity context) {
        if (ADSCONFIG != null && ADSCONFIG.chartboostAppId != null && ADSCONFIG.chartboostAppSignature != null && ADSCONFIG.chartboostProbability > 0) {
            try {
                Chartboost.onPause(context);
            } catch (Exception e) {
                CCLog.e(e.getMessage(), e);
            }
        }
        int identityHashCode = System.identityHashCode(context);
        if (startAppAd != null) {
            startAppAd.onPause();
        }
        if (mMediationAgent != null) {
            mMediationAgent.onPause(context);
        }

        if (admobAdReward != null) {
            admobAdReward.pause(context);
        }

        if (adViewMap.get(identityHashCode) != null) {
            try {
                adViewMap.get(identityHashCode).pause();
            } catch (Exception e) {
                CCLog.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Destroys this activity's cached banners and drops them from both maps, so a later loadBanner
     * builds new views. The AdMob rewarded instance is destroyed for whichever activity is passed,
     * not only CONTEXT.
     */
    public static void onDestroy(Activity context) {
        if (ADSCONFIG != null && ADSCONFIG.chartboostAppId != null && ADSCONFIG.chartboostAppSignature != null && ADSCONFIG.chartboostProbability > 0) {
            try {
                Chartboost.onDestroy(context);
            } catch (Exception e) {
                CCLog.e(e.getMessage(), e);
            }
        }
        int identityHashCode = System.identityHashCode(context);
        // The Facebook interstitial is one shared object made on CONTEXT, so it is destroyed only
        // with that activity.
        if (interstitialAd != null && context == CONTEXT) {
            interstitialAd.destroy();
        }
        if (adViewFbMap.get(identityHashCode) != null) {
            adViewFbMap.get(identityHashCode).destroy();
            adViewFbMap.remove(identityHashCode);
        }

        if (admobAdReward != null) {
            admobAdReward.destroy(context);
        }

        if (adViewMap.get(identityHashCode) != null) {
            try {
                adViewMap.get(identityHashCode).destroy();
                adViewMap.remove(identityHashCode);
            } catch (Exception e) {
                CCLog.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Each start also asks Chartboost to cache an interstitial for the "Home Screen" location.
     */
    public static void onStart(Activity context) {
        if (ADSCONFIG != null && ADSCONFIG.chartboostAppId != null && ADSCONFIG.chartboostAppSignature != null && ADSCONFIG.chartboostProbability > 0) {
            try {
                Chartboost.onStart(context);
                Chartboost.cacheInterstitial("Home Screen");
            } catch (Exception e) {
                CCLog.e(e.getMessage(), e);
            }
        }
    }

    public static void onStop(Activity context) {
        if (ADSCONFIG != null && ADSCONFIG.chartboostAppId != null && ADSCONFIG.chartboostAppSignature != null && ADSCONFIG.chartboostProbability > 0) {
            try {
                Chartboost.onStop(context);
            } catch (Exception e) {
                CCLog.e(e.getMessage(), e);
            }
        }
    }

    public static boolean isInitilized() {
        return INITIALISED;
    }

    public static AdsConfig getCurrentConfig() {
        return ADSCONFIG;
    }

    /**
     * A null adView returns null and changes nothing. With no offer walls, adView is hidden and
     * null is returned. Otherwise the first wall is prepared on adView and returned.
     */
    public static OfferWall prepareOfferWall(Activity context, View adView) {
        if (adView != null) {
            CCLog.i("Preparing offerwall...");
            if (!offerwalls.isEmpty()) {
                OfferWall wall = offerwalls.get(0);
                wall.prepareOfferWall(context, adView);
                return wall;
            } else {
                CCLog.i("No offerwalls available...");
                adView.setVisibility(View.GONE);
            }
        }
        return null;
    }

    /**
     * Builds a new list holding every provider's ads, in nativeAdses order. Before init it returns
     * Collections.emptyList(), which is immutable, so callers must not add to the result.
     */
    public static List<NativeAdContainer> loadNativeAds() {
        List<NativeAdContainer> nativeAdContainers;
        if (isInitilized()) {
            nativeAdContainers = new ArrayList<>();
            for (NativeAds nativeAdsC : nativeAdses) {
                nativeAdContainers.addAll(nativeAdsC.getNativeAds());
            }
            CCLog.i("nativeAdCM loadNativeAds: " + nativeAdContainers.size());
        } else {
            nativeAdContainers = Collections.emptyList();
        }
        return nativeAdContainers;
    }

    /**
     * Null before init. After init it is whatever the config holds for the AdMob banner unit.
     */
    public static String getAdmobBannerUnitId() {
        return isInitilized() ? ADSCONFIG.admobBannerAdUnit : null;
    }

    /**
     * Null before init. After init it is whatever the config holds for the Facebook banner unit.
     */
    public static String getFBBannerUnitId() {
        return isInitilized() ? ADSCONFIG.fbBannerId : null;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, using float division. Example: at 480 dpi
     * the factor is 3, so 10 dp gives 30 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Inverse of convertDpToPixel. Example: 30 px at 480 dpi gives 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Builds and shows the exit dialog with a native or cross-promotion ad inside. The OK button
     * plays the rotator animation, then dismisses the dialog and finishes the activity. The NO
     * button plays it and only dismisses. Any exception while building the dialog, such as a
     * missing view, is logged, and no dialog appears.
     */
    public static void showExitDialog(final Activity context) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_on_exit_main);

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Stretches the dialog window to the full screen width.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setAttributes(lp);

            final Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Animation myAnim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.rotator);
                    dialogButton.startAnimation(myAnim);
                    myAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The activity finishes only once the dialog is dismissed.
                            dialog.dismiss();
                            context.finish();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });

            final Button dialogButtonNO = (Button) dialog.findViewById(R.id.dialogButtonNO);
            dialogButtonNO.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Animation myAnim = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.rotator);
                    dialogButtonNO.startAnimation(myAnim);
                    myAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });
            // The template container is filled with a native or cross-promotion ad at HEIGHT_120
            // before the dialog is shown.
            renderNativeAds(context, (LinearLayout) dialog.findViewById(R.id.template_container), NativeHeight.HEIGHT_120);

            dialog.show();
        } catch (Exception e) {
            CCLog.e("Failed to show dialog.");
        }
    }

    /**
     * The child-count check keeps repeated calls from stacking a second ad into a filled
     * container. Only the activity and container are passed to render, and the other two arguments
     * are null.
     */
    public static void renderNativeAdRefreshed(final Activity context, final LinearLayout templateContainer) {
        if (nativeAdsRefreshed != null && templateContainer.getChildCount() == 0) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativeAdsRefreshed.render(context, null, templateContainer, null);
                }
            });
        }
    }


    /**
     * Two independent cursors. startIndex is the next free key in ads, and endIndex is the next
     * free key in adEnds. Both start at 0.
     */
    class CurrentIndexes {
        public Integer startIndex = 0;
        public Integer endIndex = 0;
    }

    /**
     * Picks one native ad at random across every provider, showing it and reporting its
     * impressions and clicks. When no provider has an ad, a random local cross-promotion ad is
     * shown instead, and its click opens the ad's link and is reported.
     */
    static class NativeAsync extends AsyncTask<Void, Void, Void> {

        final Activity activity;
        final ViewGroup mainLayout;

        public NativeAsync(Activity activity, ViewGroup mainLayout) {
            this.activity = activity;
            this.mainLayout = mainLayout;
        }

        @Override
        protected void onPreExecute() {
            CCLog.i("On pre Exceute......");
        }


        @Override
        protected Void doInBackground(Void... params) {
            final List<NativeAdContainer> nativeAds = loadNativeAds();
            if (nativeAds.size() > 0) {
                final NativeAdContainer nativeAd;
                // The pick is uniform over the combined list, so a provider holding more ads is
                // chosen more often.
                if (nativeAds.size() == 1) {
                    nativeAd = nativeAds.get(0);
                } else {
                    nativeAd = nativeAds.get(new Random().nextInt(nativeAds.size()));
                }
                final NativeAdsListener adsListener = new NativeAdsListener() {
                    @Override
                    public void onShowAd() {
                        CCLog.i("onShowAd Native AD");
                        nativeAd.sendImpression(activity);
                    }

                    @Override
                    public void onCloseAd() {
                        CCLog.i("onClickAd Close AD");
                    }

                    @Override
                    public void onClickAd() {
                        CCLog.i("onClickAd Native AD");
                        nativeAd.sendClick(activity);
                    }
                };
                com.tellato.android.ads.nativeads.NativeAds.showNativeAd(activity, nativeAd, mainLayout, adsListener);
            } else {
                // The fallback reads the locally stored native_ads cross-promotion list. Nothing
                // is shown when that list is empty too.
                List<LinkedAd> cross = new DownloadAdsTask(activity, AdLocations.native_ads).loadLocalAds();
                CCLog.i("nativeAdCM Cross AD: " + cross.size());
                if (cross.size() > 0) {
                    final LinkedAd linkedAd;
                    if (cross.size() == 1) {
                        linkedAd = cross.get(0);
                    } else {
                        linkedAd = cross.get(new Random().nextInt(cross.size()));
                    }

                    NativeAdsListener adsListener = new NativeAdsListener() {
                        @Override
                        public void onShowAd() {

                        }

                        @Override
                        public void onCloseAd() {

                        }

                        @Override
                        public void onClickAd() {
                            // Opens the link in whichever app handles ACTION_VIEW, then reports
                            // the click. startActivity throws ActivityNotFoundException when no
                            // app can open it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedAd.getLink()));
                            activity.startActivity(intent);
                            new ClickAdsTask(activity, linkedAd)
                                    .execute();
                        }
                    };
                    com.tellato.android.ads.nativeads.NativeAds.showNativeAd(activity, mainLayout, adsListener);
                }
            }

            return null;
        }
    }

}
