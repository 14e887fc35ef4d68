/*
 * Shows at most one ad overlay at a time inside a caller-supplied ViewGroup, and uses the static
 * nativeAdReference both as the attached view and as the "showing" flag. The four-argument
 * showNativeAd builds a Facebook native ad layout when the container holds a loaded NativeAd;
 * otherwise it falls through to the three-argument variant, which builds a small image tile chosen
 * at random from images. Both variants post their work with runOnUiThread, check the reference
 * again there, and clear it when the fade-out started by the close icon ends. The listener
 * receives onShowAd and onCloseAd, and onClickAd on the image path only. removeNativeAd detaches
 * the view at once, with no animation and no callback.
 */
package com.tellato.android.ads.nativeads;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.R;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.Random;

public class NativeAds{

    /**
     * Pool for the image fallback; the random pick indexes it with nextInt(images.length), so with
     * these six entries the index is 0 to 5 and each entry is equally likely.
     */
    static int[] images = {R.drawable.ads_prezent,
            R.drawable.ads_prezent2, R.drawable.ads_prezent3,
            R.drawable.ads_prezent4, R.drawable.ads_prezent5,
            R.drawable.ads_prezent6};



    /**
     * Static, so one slot is shared by every caller and activity; non-null from attach until the
     * fade-out end callback or removeNativeAd clears it.
     */
    private static RelativeLayout nativeAdReference = null;

    /**
     * Only the static members are meant to be used.
     */
    private NativeAds(){}


    /**
     * Shows the Facebook native ad from the container, or the image tile when it holds none; does
     * nothing while another ad is attached.
     */
    public static void showNativeAd(final Activity activity, final NativeAdContainer nativeAdContainer, final ViewGroup parent, final NativeAdsListener nativeAdsListener) {


        // Checked on the calling thread, but the reference is only set later inside the posted
        // runnable, so two quick calls can both pass; the runnable checks again before attaching.
        if(nativeAdReference == null)  {


            // A null nativeAd means no Facebook ad was loaded, which sends the call to the image
            // fallback below.
            if(nativeAdContainer.nativeAd != null) {
                CCLog.i("nativeAdCM displaying FB");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (nativeAdReference != null) {
                            return;
                        }

                        final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.ads_fade_in);
                        final Animation animationFadeOut = AnimationUtils.loadAnimation(activity, R.anim.ads_fade_out);

                        // Passing false makes inflate return the new layout rather than parent,
                        // which the RelativeLayout cast and the later removeView rely on; parent
                        // still supplies layout params.
                        final RelativeLayout adView = (RelativeLayout) LayoutInflater.from(activity).
                                inflate(R.layout.native_ad_fb, parent, false);

                        parent.addView(adView);

                        // Order in onAnimationEnd: the view is removed and onCloseAd runs before
                        // the reference is cleared, so isNativeAdShowing still returns true inside
                        // onCloseAd.
                        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                parent.removeView(adView);
                                nativeAdsListener.onCloseAd();
                                nativeAdReference = null;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // These ids must exist in native_ad_fb, or findViewById returns null and
                        // the setText calls below throw.
                        final ImageView icon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                        final TextView title = (TextView) adView.findViewById(R.id.native_ad_title);
                        final TextView body = (TextView) adView.findViewById(R.id.native_ad_body);
                        final MediaView media = (MediaView) adView.findViewById(R.id.native_ad_media);
                        final Button button = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                        final ImageView close = (ImageView) adView.findViewById(R.id.native_ad_close);

                        // Setting the Text
                        button.setText(nativeAdContainer.nativeAd.getAdCallToAction());
                        title.setText(nativeAdContainer.nativeAd.getAdTitle());
                        body.setText(nativeAdContainer.nativeAd.getAdBody());
                        NativeAd.downloadAndDisplayImage(nativeAdContainer.nativeAd.getAdIcon(), icon);

                        nativeAdContainer.nativeAd.getAdCoverImage();
                        // The MediaView gets the whole ad object and renders its media itself.
                        media.setNativeAd(nativeAdContainer.nativeAd);

                        // Closing only starts the fade-out; the view stays attached and counted as
                        // showing until that animation ends.
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CCLog.i("Ad closed");
                                adView.startAnimation(animationFadeOut);
                            }
                        });
                        // Only the call-to-action button and the icon are registered for ad
                        // clicks; title, body and media are not registered by these calls.
                        nativeAdContainer.nativeAd.registerViewForInteraction(button);
                        nativeAdContainer.nativeAd.registerViewForInteraction(icon);
                        adView.startAnimation(animation);
                        // Set last, after the view is attached and animating, so the guard only
                        // reports a fully built ad; then the listener is told, as on the image
                        // path.
                        nativeAdReference = adView;
                        nativeAdsListener.onShowAd();
                    }
                });
            }
            //get picture for custom
            else {
                CCLog.i("nativeAdCM FB not available");
                // Same guard and listener, so the caller still gets onShowAd from the image path.
                showNativeAd(activity, parent, nativeAdsListener);
            }
        }
    }



    /**
     * Builds an image tile in code, pins it to the bottom-right corner of parent and fades it in;
     * does nothing while another ad is attached.
     */
    public static void showNativeAd(final Activity activity, final ViewGroup parent, final NativeAdsListener nativeAdsListener){

        if(nativeAdReference == null) {

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (nativeAdReference != null) {
                        return;
                    }

                    final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.ads_fade_in);
                    // Converts the dp size below to pixels; at density 2.0 the tile is 160 x 220
                    // px, at 1.5 it is 120 x 165 px.
                    float density =activity.getResources().getDisplayMetrics().density;

                    final RelativeLayout relativeLayout  =  new RelativeLayout(activity);

                    //CM Ad: 80 x 110
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            (int)(80*density), (int)(110*density));

                    // These rules act only when parent is a RelativeLayout.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    relativeLayout.setLayoutParams(params);

                    final Animation animationFadeOut = AnimationUtils.loadAnimation(activity, R.anim.ads_fade_out);
                    animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            parent.removeView(relativeLayout);
                            nativeAdsListener.onCloseAd();
                            nativeAdReference = null;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    ImageView adImage = new ImageView(activity);
                    // A tap only reports onClickAd; it neither opens anything nor removes the
                    // tile.
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CCLog.i("Ad clicked");
                            nativeAdsListener.onClickAd();
                        }
                    });
                    Random random = new Random();
                    adImage.setImageResource(images[random.nextInt(images.length)]);

                    final RelativeLayout.LayoutParams adImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    adImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    adImage.setLayoutParams(adImageParams);
                    relativeLayout.addView(adImage);

                    // Close icon; its tap starts the fade-out, whose end callback removes the tile
                    // and clears the reference.
                    final ImageView x = new ImageView(activity);
                    x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CCLog.i("Ad closed");
                            relativeLayout.startAnimation(animationFadeOut);
                        }
                    });
                    x.setImageResource(R.drawable.ads_close);

                    final RelativeLayout.LayoutParams xParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    xParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    xParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    xParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    x.setLayoutParams(xParams);
                    relativeLayout.addView(x);
                    parent.addView(relativeLayout);
                    // Unlike the Facebook path, the reference is set before the fade-in starts and
                    // before onShowAd.
                    nativeAdReference = relativeLayout;
                    relativeLayout.startAnimation(animation);
                    nativeAdsListener.onShowAd();
                }
            });
        }
    }

    /**
     * True from the moment a view is attached until its fade-out ends or removeNativeAd runs.
     */
    public static boolean isNativeAdShowing(){
        return nativeAdReference != null;
    }

    /**
     * If removeView throws, the exception is logged and the reference stays set, so later show
     * calls keep doing nothing.
     */
    public static void removeNativeAd(RelativeLayout container){
        try {
            if (nativeAdReference != null) {
                container.removeView(nativeAdReference);
                nativeAdReference = null;
            }
        }catch(Exception e){
            CCLog.e("Failed to remove ad");
        }
    }
}
