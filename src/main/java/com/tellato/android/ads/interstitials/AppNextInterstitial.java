/*
 * Wraps the AppNext SDK: one Interstitial for full-screen ads and one AppnextAPI for native ads,
 * and the constructor starts loading both. The class is the interstitial's load callback, so
 * adLoaded sets available. showEnd and showWithAction clear that flag before showing and attach
 * their own closed, clicked and error callbacks. Native ads arrive later through the AppnextAPI
 * listener into nativeAds; getNativeAds wraps them, and render draws either one random wide image
 * or a list built by createView. Rewarded video is not offered: availableAdrewards is never set to
 * true, and showAdRewardWithAction returns false.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.ActionAdRewardListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;
import com.tellato.android.ads.R;
import com.tellato.android.ads.nativeads.NativeAdContainer;
import com.tellato.android.ads.nativeads.NativeHeight;
import com.d.a.t;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The constructor registers this class as the interstitial's OnAdLoaded callback, which is how
 * adLoaded gets called.
 */
public class AppNextInterstitial implements OnAdLoaded, NativeAds, ShowAdReward, ShowInterstital, ShowInterstitalEnd {

    /**
     * Checks if interstitial is ready
     */
    boolean available = false;

    /**
     * Only declared false and never changed, so isAvailableAdrewards always returns false.
     */
    boolean availableAdrewards = false;

    /**
     * AppNext interstitial
     */
    Interstitial interstitial_Ad = null;

    private String appNextPlacementId;

    /**
     * Native-ad client; render and createView also use it to report impressions and clicks for the
     * ads they draw.
     */
    private AppnextAPI appnextAPI;
    /**
     * Null until the first non-empty native batch arrives, so every reader checks for null first;
     * a later non-empty batch replaces the whole list.
     */
    private ArrayList<AppnextAd> nativeAds;

    /**
     * Creates the interstitial and starts loading interstitial and native ads
     *
     * @param placementID AppNext placement ID
     */
    public AppNextInterstitial(Context context, String placementID) {
        appNextPlacementId = placementID;
        CCLog.i("AppNextInterstitial: " + placementID);
        // The config is filled in before the Interstitial is built, because the constructor takes
        // it as an argument.
        InterstitialConfig config = new InterstitialConfig();
        config.setBackButtonCanClose(false);
        config.setAutoPlay(true);
        config.setMute(false);
        config.setCreativeType("managed");
        config.setBackButtonCanClose(true);

        CCLog.i("AppNextInterstitial config: " + config.toString());

        interstitial_Ad = new Interstitial(context, placementID, config);

        CCLog.i("AppNextInterstitial created");

        // The callback is attached before loadAd so that finishing the first load reaches
        // adLoaded.
        interstitial_Ad.setOnAdLoadedCallback(this);

        CCLog.i("AppNextInterstitial callback");

        interstitial_Ad.loadAd();

        CCLog.i("AppNextInterstitial loaded");

        //init natives
        CCLog.i("AppNextInterstitial init");
        appnextAPI = new AppnextAPI(context, placementID);
        // Errors are ignored, so a failed native load keeps the previous list, or leaves it null
        // if nothing has loaded yet.
        appnextAPI.setAdListener(new AppnextAPI.AppnextAdListener() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> ads) {
                // A null or empty batch is skipped, so render never has to handle an empty but
                // non-null list.
                if (ads != null && ads.size() > 0) {
                    nativeAds = ads;
                    CCLog.i("AppNext natives loaded: " + nativeAds.size());
                }
            }
        });

        appnextAPI.loadAds(new AppnextAdRequest());
    }

    /**
     * Checks if interstitial is available
     *
     * @return true if interstitial is available
     */
    @Override
    public boolean isAvailable() {
        // Returns the cached flag without asking the SDK; only adLoaded sets it, and showEnd and
        // showWithAction clear it.
        CCLog.i("AppNextInterstitial available:" + available);
        return available;
    }

    /**
     * For interface implementation
     *
     * @return allways false
     */
    @Override
    public boolean isAvailableAdrewards() {
        return availableAdrewards;
    }

    /**
     * Sets interstitial available
     */
    @Override
    public void adLoaded() {
        available = true;
        CCLog.i("AppNextInterstitial adLoaded:" + available);
    }

    /**
     * Call this method to show interstitial
     *
     * @param activity
     * @return true, AppNExt interstitial allways
     */
    @Override
    public boolean show(Activity activity) {
        CCLog.i("AppNextInterstitial show interstitial");
        // show does not clear available or set any callbacks, and it returns true even when
        // nothing is shown.
        if (available) {
            interstitial_Ad.showAd();
        }
        return true;
    }

    @Override
    public boolean showEnd(Activity activity, final EndAdListener clickInterface) {
        CCLog.i("AppNextInterstitial showEnd: " + available);
        // Stays false when no ad is loaded, and then no callbacks are attached.
        boolean result = false;

        if (available) {
            // The flag is cleared first, so a second call before the next adLoaded returns false
            // instead of showing again.
            available = false;
            // Closing, clicking and errors all lead to the same onClick. This path does not call
            // loadAd, so available stays false until another load (for example from
            // showWithAction) triggers adLoaded.
            interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    clickInterface.onClick();
                }
            });
            interstitial_Ad.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {
                    clickInterface.onClick();
                }
            });
            interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String error) {
                    clickInterface.onClick();
                }
            });
            interstitial_Ad.showAd();
            result = true;
        }

        return result;
    }

    /**
     * Call this method when you will show interstitial ad
     *
     * @param activity          activity
     * @param actionAdListener callback action
     * @return true when shows interstitial, false otherwise
     */
    @Override
    public boolean showWithAction(Activity activity, final ActionAdListener actionAdListener) {
        CCLog.i("AppNextInterstitial showWithAction: " + available);
        boolean result = false;
        // Cleared before showing, as in showEnd; adLoaded sets it again after the reload.
        if (available) {
            available = false;
            interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    CCLog.i("AppNextInterstitial onAdClosed");
                    startActionWithClearListeners(actionAdListener);
                }
            });
            // A click is only logged; the action waits for the ad to close or fail.
            interstitial_Ad.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {
                    CCLog.i("AppNextInterstitial adClicked");
                }
            });
            interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String error) {
                    CCLog.i("AppNextInterstitial adError");
                    startActionWithClearListeners(actionAdListener);
                }
            });
            interstitial_Ad.showAd();
            result = true;
        } else {
            // Nothing is shown and the action is not run; the call only starts a reload, and the
            // caller gets false.
            interstitial_Ad.loadAd();
        }

        return result;
    }

    /**
     * Detaches all three callbacks before running the action, so later events from the same ad
     * cannot start it again. It then reloads, so adLoaded can set available for the next show.
     */
    private void startActionWithClearListeners(final ActionAdListener actionAdListener) {
        interstitial_Ad.setOnAdErrorCallback(null);
        interstitial_Ad.setOnAdClosedCallback(null);
        interstitial_Ad.setOnAdClickedCallback(null);
        actionAdListener.startAction();
        interstitial_Ad.loadAd();
    }

    /**
     * For interface implementation
     *
     * @param activity
     * @param actionAdRewardListener
     * @return always false
     */
    @Override
    public boolean showAdRewardWithAction(Activity activity, ActionAdRewardListener actionAdRewardListener) {
        CCLog.i("AppNextInterstitial showAdRewardWithAction: " + availableAdrewards);
        // Shows nothing and never calls the listener.
        return false;
    }

    @Override
    public List<NativeAdContainer> getNativeAds() {
        // Builds a new list on each call: one NativeAdContainer per loaded AppnextAd, or an empty
        // list when nothing has loaded.
        List<NativeAdContainer> nativeCont = new ArrayList<>();
        if (nativeAds != null) {
            for (AppnextAd nativeAd : nativeAds) {
                nativeCont.add(new NativeAdContainer(nativeAd));
            }
        }
        CCLog.i("AppNext natives count: " + nativeCont.size());
        return nativeCont;
    }

    /**
     * Renders ad in layout
     *
     * @param context app context
     * @param layout  layout where ad will be rendered
     * @param height  native ad height; HEIGHT_300 renders a single wide image, others a list of ads
     */
    @Override
    public void render(Context context, LinearLayout layout, NativeHeight height) {
        // Adds nothing to the layout when no native ads have loaded.
        if (nativeAds != null && nativeAds.size() > 0) {
            CCLog.i("AppNextInterstitial render native ads");
            switch (height) {
                // HEIGHT_120 and every other height except HEIGHT_300 take the same list layout
                // through createView.
                case HEIGHT_120:
                    createView(context, layout, R.layout.natvie_ad_render, R.layout.native_ad_part_appnext);
                    break;
                case HEIGHT_300:
                    if (nativeAds != null && nativeAds.size() > 0) {
                        Random r = new Random();
                        // nextInt(size) picks an index from 0 to size minus 1; with 3 ads it picks
                        // 0, 1 or 2.
                        int index = r.nextInt(nativeAds.size());
                        final AppnextAd appnextAd = nativeAds.get(index);
                        ImageView imageView = new ImageView(context);
                        // The image spans the full width with its height wrapped to content;
                        // FIT_XY stretches it to fill those bounds.
                        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        t.a(context).a(appnextAd.getImageURLWide()).a(imageView);
                        // A tap reports a click for this one ad to appnextAPI.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                appnextAPI.adClicked(appnextAd);
                                CCLog.i("AppNextClick: " + appnextAd.getAdTitle());
                            }
                        });
                        layout.setGravity(Gravity.CENTER);
                        layout.addView(imageView);
                        // Only this single chosen ad gets an impression reported.
                        appnextAPI.adImpression(appnextAd);
                    }
                    break;
                default:
                    createView(context, layout, R.layout.natvie_ad_render, R.layout.native_ad_part_appnext);
                    break;
            }
        }

    }

    /**
     * Render scrollable layout
     *
     * @param context    real context
     * @param layout     where to render
     * @param renderLayoutRes layout resource, for layout to render
     * @param partLayoutRes   layout resource, for each part to render
     */
    private void createView(Context context, LinearLayout layout, int renderLayoutRes, int partLayoutRes) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // With a non-null root, inflate attaches the render layout to layout and returns that
        // root, so the findViewById below searches inside layout for layoutAds.
        View ads = inflater.inflate(renderLayoutRes, layout);
        LinearLayout addsLayout = (LinearLayout) ads.findViewById(R.id.layoutAds);

        // An impression is reported for every loaded ad as its view is built, whether or not it is
        // scrolled into view.
        for (final AppnextAd nativeAd : nativeAds) {
            appnextAPI.adImpression(nativeAd);
            // The part is inflated with attachToRoot false, so addView at the end of the loop is
            // the only step that adds it to layoutAds.
            View nativeAdView = inflater.inflate(partLayoutRes, addsLayout, false);
            nativeAdView.setX(0);
            ImageView nativeAdImage = (ImageView) nativeAdView.findViewById(R.id.imgNativeAd);
            t.a(context).a(nativeAd.getImageURL()).a(nativeAdImage);
            nativeAdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appnextAPI.adClicked(nativeAd);
                    CCLog.i("AppNextClick: " + nativeAd.getAdTitle());
                }
            });
            TextView nativeTitle = (TextView) nativeAdView.findViewById(R.id.txtNativeAdTitle);
            nativeTitle.setText(nativeAd.getAdTitle());
            addsLayout.addView(nativeAdView);
        }

    }
}
