/*
 * Tests AdsManager through its public calls. setUp starts a local cross-promo server on a free
 * port and points ServiceGenerator at it through a system property, so the download AdsManager
 * starts gets an answer; tearDown clears the property and stops the server. Most tests build a
 * manager and idle the main looper so setup and ad loads run. They then show interstitials,
 * rewarded ads or banners and check how many times the follow-up action has run or how many views
 * a banner container holds. Counts live in one-element arrays because lambdas can capture only
 * effectively final locals.
 */
package com.tellato.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.tellato.android.common.tools.CMTools;
import com.tellato.android.crosspromo.server.CrossPromoServer;
import com.tellato.gallery_library.service.ServiceGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * AdsManager's public calls, with the ad configuration the Remote Config replacement serves and
 * the ads of the Mobile Ads stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    private CrossPromoServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // AdsManager starts the launcher's cross-promo download: a local server answers it
        server = CrossPromoServer.start(0);
        System.setProperty(ServiceGenerator.SERVER_PROPERTY, server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clearing the property and stopping the server keep each test from reaching another
        // test's server.
        System.clearProperty(ServiceGenerator.SERVER_PROPERTY);
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdsManager loadedAdsManager() {
        // Nothing is loaded until the looper runs, so tests that need a loaded ad go through this
        // helper.
        AdsManager adsManager = new AdsManager(activity, false);
        idle(); // SDK initialized, interstitial and rewarded ad loaded
        return adsManager;
    }

    @Test
    public void showInterstitialRunsTheActionOnceTheServedInterstitialIsDismissed() {
        AdsManager adsManager = loadedAdsManager();
        assertEquals("ca-app-pub-3940256099942544/1033173712", adsManager.getAdsManagerConfig().getAdmobInterstitialId());
        int[] actions = {0};
        // With an ad loaded, the action is held until the ad is dismissed, and here that happens
        // when the looper runs.
        adsManager.showInterstitial(activity, () -> actions[0]++);
        assertEquals(0, actions[0]); // the ad is on screen
        idle();
        assertEquals(1, actions[0]);
    }

    @Test
    public void interstitialByIdShowsTheAdLoadedForThatIdAndGoesStraightOnForUnknownIds() {
        // Each id in the array gets its own interstitial. The first show comes before any idle, so
        // no ad is loaded yet and the action runs at once.
        AdsManager adsManager = new AdsManager(activity, new String[]{"launcher", "settings"}, false);
        int[] actions = {0};
        adsManager.showInterstitial(activity, () -> actions[0]++, "settings"); // not loaded yet
        assertEquals(1, actions[0]);
        idle();
        // After the idle, the "settings" ad is loaded, so this time the action waits until that ad
        // is dismissed.
        adsManager.showInterstitial(activity, () -> actions[0]++, "settings");
        assertEquals(1, actions[0]);
        idle();
        assertEquals(2, actions[0]);

        // An id not passed to the constructor has no ad, and the action still runs; it is counted
        // here after the idle.
        adsManager.showInterstitial(activity, () -> actions[0]++, "unknown");
        idle();
        assertEquals(3, actions[0]);
    }

    @Test
    public void frequencyCappedInterstitialShowsOnEveryThirdCall() {
        AdsManager adsManager = loadedAdsManager();
        List<Integer> actionsAtOnce = new ArrayList<>();
        int[] actions = {0};
        for (int call = 0; call < 3; call++) {
            // With a cap of 3, the counts taken just after each call trace 1, 2, 2. Calls 1 and 2
            // run the action at once. Call 3 shows the ad, so its action only runs during the
            // idle, bringing the total to 3.
            adsManager.showInterstitial(activity, () -> actions[0]++, 3);
            actionsAtOnce.add(actions[0]);
            idle();
        }
        // calls 1 and 2 go straight on; call 3 waits for its ad
        assertEquals(List.of(1, 2, 2), actionsAtOnce);
        assertEquals(3, actions[0]);
    }

    @Test
    public void rewardedAdGrantsItsRewardAndFailsWhenNoneIsLoaded() {
        List<String> results = new ArrayList<>();
        ActionAdRewardListener listener = new ActionAdRewardListener() {
            @Override
            public void startActionSuccess(String rewardType, int rewardAmount) {
                results.add(rewardAmount + " " + rewardType);
            }

            @Override
            public void startActionFailed() {
                results.add("failed");
            }
        };
        AdsManager adsManager = new AdsManager(activity, false);
        // Before any idle no rewarded ad is loaded, so startActionFailed fires. After the idle the
        // second show grants the served reward, amount 10 and type coins.
        adsManager.showAdReward(activity, listener); // nothing loaded yet
        idle();
        adsManager.showAdReward(activity, listener);
        idle();
        assertEquals(List.of("failed", "10 coins"), results);
    }

    @Test
    public void rewardedCheckIsAnsweredWhenTheAdLoadsDuringTheWait() {
        List<String> results = new ArrayList<>();
        AdsManager adsManager = new AdsManager(activity, false);
        // The ad loads during the first idle. Advancing five seconds then runs past the 5000 ms
        // wait, which shows that onLoaded was called once and onFailed was not called afterwards.
        adsManager.checkAdrewardsAvailableCallback(activity, new AdsManager.AdRewardCallback() {
            @Override
            public void onLoaded() {
                results.add("loaded");
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        }, 5000);
        idle(); // the rewarded ad loads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("loaded"), results);
    }

    @Test
    public void releaseConfigWithoutCollapsibleIdRequestsNoTestCollapsibleBanner() {
        AdsManager adsManager = loadedAdsManager();
        // With a release build and no collapsible id in the served configuration, the call leaves
        // the container empty.
        assertFalse(CMTools.isDebugBuild);
        assertNull(adsManager.getAdsManagerConfig().getAdmobBannerCollapsibleId());
        RelativeLayout bannerContainer = new RelativeLayout(activity);
        adsManager.loadCollapsibleAdmobBanner(activity, bannerContainer, null);
        assertEquals(0, bannerContainer.getChildCount());
    }

    @Test
    public void premiumShowsNoAdsAndIsRemembered() {
        // Premium is saved through one manager and read by a new one, so it outlives the instance
        // that saved it.
        loadedAdsManager().savePremium(activity, true);
        AdsManager adsManager = loadedAdsManager();
        assertTrue(adsManager.isPremium());

        int[] actions = {0};
        adsManager.showInterstitial(activity, () -> actions[0]++);
        assertEquals(1, actions[0]); // no ad: straight on
        RelativeLayout bannerContainer = new RelativeLayout(activity);
        // For a premium user no banner view is added to the container.
        adsManager.loadAdmobBanner(activity, bannerContainer, null);
        assertEquals(0, bannerContainer.getChildCount());
    }

    @Test
    public void bannerIsLoadedIntoTheContainer() {
        AdsManager adsManager = loadedAdsManager();
        // The AdView goes into the container during the call itself, while onAdLoaded only arrives
        // once the looper runs.
        RelativeLayout bannerContainer = new RelativeLayout(activity);
        boolean[] loaded = {false};
        adsManager.loadAdmobBanner(activity, bannerContainer, new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded[0] = true;
            }
        });
        assertTrue(bannerContainer.getChildAt(0) instanceof AdView);
        idle();
        assertTrue(loaded[0]);
    }
}
