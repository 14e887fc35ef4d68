/*
 * Reports one ad click to the cross-promo service as a side effect of construction. The
 * constructor stores the context and ad and then calls init, which builds the API client through
 * ServiceGenerator and subscribes to saveClickEvent with the ad's click request. The send is
 * fire-and-forget: the Disposable is not kept, emitted values are ignored, and only errors and
 * completion are logged. Failures while setting up go to Crashlytics and a warning log and are not
 * thrown from the constructor.
 */
package com.tellato.android.crosspromo;

import android.content.Context;

import io.reactivex.disposables.Disposable;

import com.tellato.android.ads.CrossPromoAPI;
import com.tellato.android.common.tools.CMLog;
import com.tellato.gallery_library.service.ServiceGenerator;
import com.jalbeza.crosspromo.dto.LinkedAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

public class ClickAdsRx {

    Context               context;
    LinkedAd              linkedAd;
    String                TAG          = "CrossPromo";
    CrossPromoAPI crossPromoAPI;

    public ClickAdsRx(Context context, LinkedAd linkedAd) {
        this.context = context;
        this.linkedAd = linkedAd;
        init();
    }

    // needed to init api services for click
    private void init() {
        try {
            crossPromoAPI = ServiceGenerator.createService(CrossPromoAPI.class,
                    "https://cross-promo.example");

            // subscribeOn moves the request off the calling thread, and with no observeOn the
            // callbacks also run on the io scheduler.
            crossPromoAPI
                    .saveClickEvent(linkedAd.getAppClickRequest())
                    .subscribeOn(Schedulers.io()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // do nothing
                        }

                        @Override
                        public void onNext(Object o) {
                            // do nothing
                        }

                        @Override
                        public void onError(Throwable e) {
                            CMLog.e(TAG, "error sending click", e);
                        }

                        @Override
                        public void onComplete() {
                            CMLog.d(TAG, "click send completed");
                        }
                    });
        } catch (Exception ex) {
            // Catches only exceptions thrown while creating the service or subscribing; a failure
            // of the request itself arrives in onError instead.
            FirebaseCrashlytics.getInstance().recordException(ex);
            CMLog.w(TAG, "Error initializing cross promo api: " + ex.getLocalizedMessage());
        }
    }

}
