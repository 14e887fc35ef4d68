package com.tellato.android.crosspromo;

import com.jalbeza.crosspromo.dto.LinkedAd;

import java.util.List;

/**
 * Told by DownloadAdsRx when a non-empty list of ads has come from the server or its cache.
 */
public interface AdsLoadedListener {
    void onAdLoaded(List<LinkedAd> ads);
}
