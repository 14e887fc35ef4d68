/*
 * Loads one native ad through a chain of networks, Facebook native, then AdMob native express,
 * then Appnext, then local cross-promo ads, and hands the first loaded view to a waiting layout.
 * render is both the entry point and the delivery point. When called with a null listener, it
 * starts the Facebook load; when given no view, it hides the layout and queues a NativeAdListener
 * holding that layout. When a network loads, fireNativeListener calls render again with the first
 * queued holder and the new view, which fills and shows that layout and removes the holder from
 * the queue. Each network's failure callback starts the next network. The cross-promo step draws
 * straight into the container and does not use the queue.
 */
package com.tellato.android.ads.nativeads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.tellato.android.ads.AdsConfig;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.CrossPromoClickListener;
import com.tellato.android.ads.TestDevices;
import com.tellato.android.ads.crosspromo.CrossPromoInterstitial;
import com.tellato.android.ads.domain.CrossPromoAd;
import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.ClickAdsTask;
import com.tellato.android.crosspromo.DownloadAdsTask;
import com.tellato.android.crosspromo.domain.LinkedAd;
import com.d.a.t;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class NativeAdsRefreshed {



    /**
     * Queue of layouts waiting for an ad, in arrival order; a holder is added when render gets no
     * view and removed when one is delivered to it.
     */
    List<NativeAdListener> list = Collections.synchronizedList(new ArrayList<NativeAdsRefreshed.NativeAdListener>());
    private AdsConfig adsConfig;

    public NativeAdsRefreshed(AdsConfig adsConfig){
        this.adsConfig = adsConfig;
    }

    /**
     * A null listener marks a new request and starts a full load chain; a non-null listener marks
     * a delivery from fireNativeListener. A call with a null listener and a non-null adView does
     * both.
     */
    public void render(final Activity activity, final NativeAdListener nativeAdListener, final LinearLayout layout, View adView){

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        if(nativeAdListener == null) {
            loadFBNative(activity, layout);
        }

        if(adView != null) {
            // Clears whatever the layout held before, so a delivered ad replaces rather than
            // stacks.
            layout.removeAllViews();
            layout.addView(adView, layoutParams);
            layout.setVisibility(View.VISIBLE);
            // NativeAdListener does not override equals, so this removes the exact holder that was
            // delivered to.
            if(nativeAdListener != null)
                list.remove(nativeAdListener);
        }else{
            layout.setVisibility(View.GONE);
            // The layout stays hidden until a later load reaches this holder through
            // fireNativeListener.
            list.add(new NativeAdListener(layout));
        }
    }




    private void loadFBNative(final Activity activity, final LinearLayout templateContainer){
        CCLog.i("Trying to load FBNative..");
        final NativeAd fBNativeAd = new NativeAd(activity, adsConfig.fbNativeId);
        fBNativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                CCLog.i("FBNative native onError: " + adError.getErrorMessage());
                // Any Facebook error moves on to AdMob with the same container.
                loadAdMobNative(activity, templateContainer);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                CCLog.i("FBNative native onAdLoaded");
                // Builds a ready-made Facebook template view, type HEIGHT_300, and delivers it to
                // the first waiting layout.
                fireNativeListener(com.facebook.ads.NativeAdView.render(activity, fBNativeAd, com.facebook.ads.NativeAdView.Type.HEIGHT_300), activity);
            }
            @Override
            public void onAdClicked(Ad ad) {
                CCLog.i("FBNative native onAdClicked");
            }
        });
        fBNativeAd.loadAd();
    }



    private void loadAdMobNative(final Activity activity, final LinearLayout templateContainer){

        // Built detached; it only joins a layout when render adds it on delivery.
        final NativeExpressAdView nativeExpressAdView = new NativeExpressAdView(activity);
        nativeExpressAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeExpressAdView.setAdUnitId(adsConfig.admobNativeAdUnit);
        // Fixed size of 320 by 150 dp.
        nativeExpressAdView.setAdSize( new AdSize(320, 150));

        CCLog.i("Trying to load Admob native express..");
        nativeExpressAdView.setAdListener(new com.google.android.gms.ads.AdListener(){

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                CCLog.i("Admob native express closed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                CCLog.i("Failed to load native express ad: " + errorCode);
                // Any AdMob failure moves on to Appnext.
                loadAppNextNative(activity, templateContainer);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                CCLog.i("Admob native express left app");
            }

            @Override
            public void onAdLoaded() {
                CCLog.i("Admob native express loaded 320x150");
                fireNativeListener(nativeExpressAdView, activity);

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                CCLog.i("Admob native express "
                        + "opened");
            }
        });

        AdRequest.Builder builder = new AdRequest.Builder();
        // Marks each listed device as a test device in the request.
        for (String device : TestDevices.TEST_DEVICES) {
            builder.addTestDevice(device);
        }

        nativeExpressAdView.loadAd(builder.build());
    }

    private void loadAppNextNative(final Activity activity,final LinearLayout templateContainer) {
        CCLog.i("Trying to load AppNextNative..");
        // Created per call, so it only ever holds ads from this one Appnext response.
        final ArrayList<AppnextAd> nativeAds = new ArrayList<AppnextAd>();
        final AppnextAPI appnextAPI = new AppnextAPI(activity, adsConfig.appNextPlacementId);



        appnextAPI.setAdListener(new AppnextAPI.AppnextAdListener() {
            @Override
            public void onError(String error) {
                CCLog.i("Failed to load appnext native: " + error);
                loadCrossPromo(activity, templateContainer);
            }

            @Override
            public void onAdsLoaded(final ArrayList<AppnextAd> ads) {
                // A null or empty result returns without delivering and without trying
                // cross-promo, so the waiting layout stays hidden and queued.
                if ( ads == null || ads.size() <= 0 ) return;
                nativeAds.addAll(ads);

                CCLog.i("AppNext natives loaded: " + ads.size());
                final Random random = new Random();
                // Picks one ad uniformly; with 3 ads the index is 0, 1 or 2.
                int index = random.nextInt(nativeAds.size());

                final AppnextAd appnextAd = nativeAds.get(index);
                for(AppnextAd ad: nativeAds){
                    CCLog.i("AppNext natives loaded: " + ad.getImageURLWide());
                }

                final ImageView imageView = new ImageView(activity);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(params);
                // Load the wide image into the view
                t.a(activity).a(appnextAd.getImageURLWide()).a(imageView);
                CCLog.i("AppNext native picked: " + appnextAd.getImageURLWide());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the click on the picked ad to Appnext.
                        appnextAPI.adClicked(appnextAd);
                        CCLog.i("AppNextClick: " + appnextAd.getAdTitle());
                    }
                });
                fireNativeListener(imageView, activity);
                // Reports the impression only after the view has been handed to the waiting
                // layout.
                appnextAPI.adImpression(appnextAd);
            }


        });
        final AppnextAdRequest appnextAdRequest = new AppnextAdRequest();
        appnextAPI.loadAds(appnextAdRequest);
    }

    private void loadCrossPromo(final Activity activity, final LinearLayout templateContainer) {

         // Reads locally stored ads for the native_ads location rather than fetching them.
         final List<LinkedAd> cross = new DownloadAdsTask(activity, AdLocations.native_ads).loadLocalAds();
        List<CrossPromoAd> crossPromoAds = new ArrayList<CrossPromoAd>(cross.size());

        for(LinkedAd ad: cross){
            crossPromoAds.add(new CrossPromoAd(ad.getTitle(), ad.getLink(), ad.getImgResource()));
        }

        // Draws straight into templateContainer, so the holder for this layout is never removed
        // from list.
        CrossPromoInterstitial.render(activity, templateContainer, crossPromoAds, new CrossPromoClickListener() {
            @Override
            public void onClick(CrossPromoAd clickedAd) {
                for(LinkedAd linkedAd: cross){
                    // Clicks are matched back to the stored ad by image resource; only the first
                    // match gets a ClickAdsTask.
                    if(linkedAd.getImgResource().equals(clickedAd.getImgResource())){
                        new ClickAdsTask(activity, linkedAd).execute();
                        break;
                    }
                }
            }
        });
    }



    /**
     * Delivers the view to the first queued holder only; with an empty queue the loaded view is
     * dropped.
     */
    private void fireNativeListener(View view, Activity activity){
       for(NativeAdListener listener: list){
            render(activity, listener, listener.getLinearLayout(), view);
            // The break is required: render removes this holder from list, and continuing the
            // for-each over the changed list would throw ConcurrentModificationException.
            break;
        }
    }




    /**
     * Holds a layout waiting for an ad.
     */
    public class NativeAdListener {

        /**
         * The layout that render fills and makes visible once an ad arrives for this holder.
         */
        LinearLayout linearLayout;

        public NativeAdListener(LinearLayout linearLayout){
            this.linearLayout = linearLayout;
        }

        public LinearLayout getLinearLayout() {
            return linearLayout;
        }

    }
}
