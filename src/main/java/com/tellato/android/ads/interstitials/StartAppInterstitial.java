/*
 * Adapts an interstitial ad object to the shared show interfaces and renders native-ad rows into a
 * layout. One event listener is shared by every load and sets or clears the available flag. Each
 * show path clears the flag when it shows and starts the next load with that same listener.
 * nativeAds starts empty, so render adds views only once that list is replaced from outside.
 * getNativeAds returns an empty list in every case.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;
import com.tellato.android.ads.R;
import com.tellato.android.ads.nativeads.NativeAdContainer;
import com.tellato.android.ads.nativeads.NativeHeight;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.Collections;
import java.util.List;

public class StartAppInterstitial implements NativeAds, ShowInterstital, ShowInterstitalEnd {
    private static final int TOTAL_NATIVE_TO_LOAD = 15;

    boolean available = false;
    private StartAppAd startAppAd;

    /**
     * This single listener is passed to every loadAd call, so the result of the latest load
     * decides the flag.
     */
    AdEventListener listener = new AdEventListener() {
        @Override
        public void onReceiveAd(Ad ad) {
            available = true;
            CCLog.i("StartAppInterstitial receive ad: " + available + " ready: " + ad.isReady());
        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {
            available = false;
            CCLog.i("StartAppInterstitial receive ad failed: " + available);
        }
    };
    private StartAppNativeAd startAppNativeAd;
    /**
     * Starts empty, so render leaves layoutAd unchanged unless this list has been set from outside.
     */
    List<NativeAdDetails> nativeAds = Collections.emptyList();
    Activity activity;

    /**
     * The first interstitial load starts here with the shared listener. Availability becomes true
     * only when onReceiveAd runs.
     */
    public StartAppInterstitial(Activity activity, StartAppAd startAppAd, StartAppNativeAd startAppNativeAd) {
        this.activity = activity;
        this.startAppAd = startAppAd;
        this.startAppAd.loadAd(listener);
        CCLog.i("StartAppInterstitial init");
    }

    @Override
    public boolean isAvailable() {
        CCLog.i("StartAppInterstitial available:" + available);
        return available;
    }

    /**
     * Shows only a loaded ad, starts the next load at once, and returns whether an ad was shown.
     */
    @Override
    public boolean show(Activity activity) {
        CCLog.i("StartAppInterstitial show interstitial");
        // The flag is copied and then cleared, so the same loaded ad is never shown twice.
        boolean result = available;
        available = false;
        if (result) {
            startAppAd.showAd();
        }
        // A load starts even when nothing was shown, so an unavailable instance gets another
        // attempt.
        startAppAd.loadAd(listener);
        return result;
    }

    @Override
    public boolean showEnd(Activity activity, final EndAdListener clickInterface) {
        CCLog.i("StartAppInterstitial show interstitial");
        // With no ad loaded, this returns false without calling onClick and without starting a
        // load, unlike show and showWithAction.
        if (available) {
            // Cleared so the shown ad is not offered again; the next load starts right after.
            available = false;
            // onClick runs either when the ad could not be displayed or when a displayed ad is
            // hidden, so the caller's flow continues in both cases.
            startAppAd.showAd(new AdDisplayListener() {

                @Override
                public void adNotDisplayed(Ad ad) {
                    clickInterface.onClick();
                }

                @Override
                public void adHidden(Ad ad) {
                    clickInterface.onClick();
                }

                @Override
                public void adDisplayed(Ad ad) {
                }

                @Override
                public void adClicked(Ad ad) {
                }
            });
            startAppAd.loadAd(listener);
            return true;
        }
        return false;
    }

    @Override
    public List<NativeAdContainer> getNativeAds() {
        return Collections.emptyList();
    }

    @Override
    public boolean showWithAction(Activity activity, final ActionAdListener actionAdListener) {
        boolean result = false;
        if (isAvailable()) {
            // Cleared so the shown ad is not offered again; the next load starts right after.
            available = false;
            startAppAd.showAd(new AdDisplayListener() {

                @Override
                public void adNotDisplayed(Ad ad) {
                    actionAdListener.startAction();
                }

                @Override
                public void adHidden(Ad ad) {
                    actionAdListener.startAction();
                }

                @Override
                public void adDisplayed(Ad ad) {
                }

                @Override
                public void adClicked(Ad ad) {
                    // A click alone does not run the action; it runs once the ad is hidden.
                }
            });
            startAppAd.loadAd(listener);
            result = true;
        } else {
            // When nothing is shown, a load still starts but the action is not run. The caller
            // must handle the false result itself.
            startAppAd.loadAd(listener);
        }
        return result;
    }

    @Override
    public void render(final Context context, LinearLayout layoutAd, NativeHeight nativeHeight) {
        // With an empty nativeAds list, nothing is added and layoutAd is left as it was.
        if (nativeAds.size() > 0) {
            CCLog.i("StartAppInterstitial render native ads");
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Both tall sizes use the two-row layout. Every other size puts all ads into a single
            // row.
            switch (nativeHeight) {
            case HEIGHT_300:
                prepare2lines(context, layoutAd, inflater);
                break;
            case HEIGHT_400:
                prepare2lines(context, layoutAd, inflater);
                break;
            default:
                // Inflating with layoutAd as the root attaches the renderer and returns layoutAd
                // itself, so layoutAds is looked up inside it.
                LinearLayout adRenderer = (LinearLayout) inflater.inflate(R.layout.natvie_ad_render, layoutAd);
                LinearLayout layoutAds = (LinearLayout) adRenderer.findViewById(R.id.layoutAds);
                for (final NativeAdDetails nativeAdDetails : nativeAds) {
                    // An impression is sent for each ad as its view is built, before it is added
                    // to the layout.
                    nativeAdDetails.sendImpression(context);
                    // attachToRoot is false, so the view can be set up before it is added to
                    // layoutAds explicitly below.
                    View viewAd = inflater.inflate(R.layout.natvie_ad_part, layoutAds, false);

                    viewAd.setX(0);

                    ImageView imgNativeAd = (ImageView) viewAd.findViewById(R.id.imgNativeAd);
                    imgNativeAd.setImageBitmap(nativeAdDetails.getImageBitmap());
                    imgNativeAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click sends the ad's own click report; no other handling is done
                            // here.
                            nativeAdDetails.sendClick(context);
                        }
                    });
                    TextView txtTitle = (TextView) viewAd.findViewById(R.id.txtNativeAdTitle);
                    txtTitle.setText(nativeAdDetails.getTitle());
                    layoutAds.addView(viewAd);
                }
                break;
            }
        }
    }

    @SuppressWarnings("RedundantCast")
    private void prepare2lines(final Context context, LinearLayout layoutAd, LayoutInflater inflater) {
        CCLog.i("StartAppInterstitial prepare2lines");
        // As in render, inflating with layoutAd as the root returns layoutAd, and both row
        // containers are looked up inside it.
        LinearLayout adRenderer = (LinearLayout) inflater.inflate(R.layout.natvie_ad_render_300dp, layoutAd);

        int counter = 0;
        for (final NativeAdDetails nativeAdDetails : nativeAds) {
            // This logs the row index before the lookup below increments counter.
            CCLog.i("StartAppInterstitial number: " + (counter % 2));
            // Alternate ads between the two rows
            LinearLayout layoutAds = (LinearLayout) adRenderer
                    .findViewById(counter++ % 2 == 0 ? R.id.layoutAds1 : R.id.layoutAds2);
            nativeAdDetails.sendImpression(context);
            View viewAd = inflater.inflate(R.layout.natvie_ad_part, layoutAds, false);
            ImageView imgNativeAd1 = (ImageView) viewAd.findViewById(R.id.imgNativeAd);
            imgNativeAd1.setImageBitmap(nativeAdDetails.getImageBitmap());
            imgNativeAd1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeAdDetails.sendClick(context);
                }
            });
            TextView txtTitle = (TextView) viewAd.findViewById(R.id.txtNativeAdTitle);
            txtTitle.setText(nativeAdDetails.getTitle());
            layoutAds.addView(viewAd);
        }
    }
}
