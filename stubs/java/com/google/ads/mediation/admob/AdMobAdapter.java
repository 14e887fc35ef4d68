package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMobAdapter (an ad service, not rebuilt here): the key
 * under which a request carries AdMob's own network extras.
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
