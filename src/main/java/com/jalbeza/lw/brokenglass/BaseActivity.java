/*
 * Base activity that the app's screens extend for ads and the paid "remove ads" upgrade. Premium
 * starts from the stored flag in onCreate and becomes true only through setPremium, which either
 * billing callback calls once the manager confirms the "remove ads" SKU. launchPurchaseFlow stores
 * the caller's callback before querying, so setPremium can run it after the purchase. The
 * AdsManager is forwarded each lifecycle step, and the billing manager is released in onDestroy.
 */
package com.jalbeza.lw.brokenglass;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d;
import com.android.billingclient.api.f_2;
import com.jalbeza.lw.brokenglass.helpers.Analytics;
import com.jalbeza.lw.brokenglass.helpers.Preferences;
import com.jalbeza.lw.brokenglass.iab.BillingManager;
import com.jalbeza.lw.brokenglass.listeners.OnPurchaseCompleted;
import com.tellato.android.ads.AdsManager;

import java.util.Collections;
import java.util.List;

/**
 * Base of the launcher: ads manager, premium state, banner, the live-wallpaper picker and the
 * "remove ads" purchase.
 */
public class BaseActivity extends AppCompatActivity implements Const {

    /**
     * The app's Play licence key is not part of these sources; with none, no purchase verifies.
     */
    private static final String BASE64_PUBLIC_KEY = "";
    private static final String SKU_REMOVE_ADS = "remove_ads";

    protected AdsManager adsManager;
    protected boolean isPremium;
    private BillingManager billingManager;
    private OnPurchaseCompleted onPurchaseCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AdsManager exists from onCreate on, so enableAdmob and the lifecycle calls below
        // must not run before this.
        adsManager = new AdsManager(this, false);
        // Read once here; a later purchase updates it through setPremium, so subclasses see the
        // change without reading preferences again.
        isPremium = Preferences.getBoolean(this, Preferences.Keys.Premium, false);
        billingManager = new BillingManager(this, BASE64_PUBLIC_KEY, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases, int result) {
                // Decides on the manager's own check of the SKU rather than on the list or result
                // code passed in, so any update where the SKU checks out makes the app premium and
                // any other is logged as a failed purchase.
                if (billingManager.checkPurchase(SKU_REMOVE_ADS)) {
                    Analytics.logInAppEvent(BaseActivity.this, Analytics.Purchase_Completed);
                    setPremium();
                } else {
                    Analytics.logInAppEvent(BaseActivity.this, Analytics.Purchase_Failed);
                }
            }

            @Override
            public void onConsumeFinished(Purchase purchase, d result) {
            }

            @Override
            public void onQueryInventoryCompleted(int resultCode, List<Purchase> purchasesList) {
                // Restores premium for a purchase made earlier, without an analytics event, so a
                // reinstall or a new device regains the ad-free state.
                if (billingManager.checkPurchase(SKU_REMOVE_ADS)) {
                    setPremium();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
    }

    @Override
    protected void onPause() {
        adsManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adsManager.onDestroy(this);
        billingManager.destroy();
        super.onDestroy();
    }

    /**
     * Order matters: the field, the stored flag and the AdsManager are all updated before the
     * callback, so whatever postPurchaseAction does already sees the app as premium.
     */
    private void setPremium() {
        isPremium = true;
        Preferences.putBoolean(this, Preferences.Keys.Premium, true);
        adsManager.savePremium(this, true);
        if (onPurchaseCompleted != null) {
            onPurchaseCompleted.postPurchaseAction();
        }
    }

    public void enableAdmob(RelativeLayout bannerContainer) {
        adsManager.loadAdmobBanner(this, bannerContainer, null);
    }

    /**
     * Opens the system live-wallpaper picker on this app's wallpaper.
     */
    public void setAsWallpaper() {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(this, BrokenGlassWallpaperService.class));
        startActivity(intent);
    }

    /**
     * Queries the "remove ads" product and starts its purchase; the callback runs once a verified
     * purchase makes the app premium.
     */
    public void launchPurchaseFlow(OnPurchaseCompleted onPurchaseCompleted) {
        // Kept in a field because the purchase result arrives through the listener built in
        // onCreate, not through this method; a later call replaces it.
        this.onPurchaseCompleted = onPurchaseCompleted;
        billingManager.querySkuDetailsAsync("inapp", Collections.singletonList(SKU_REMOVE_ADS), (result, details) -> {
            if (result.c() == 0) {
                // Each returned product is added to the manager's map, so initiatePurchaseFlow can
                // find it by its SKU.
                for (f_2 product : details.a()) {
                    billingManager.getSkuDetailsMap().put(product.d(), product);
                }
            }
            // Runs whatever the query returned, after the map has been filled when the check above
            // passed.
            billingManager.initiatePurchaseFlow(this, SKU_REMOVE_ADS, "inapp");
        });
    }

    public void consumeAllPurchasesDebug() {
        billingManager.consumeAllPurchasesDebug();
    }
}
