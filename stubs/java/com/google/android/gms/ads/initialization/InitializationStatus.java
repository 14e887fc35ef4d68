package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus (an ad service, not rebuilt here):
 * there are no mediation adapters to report on.
 */
public interface InitializationStatus {
}
