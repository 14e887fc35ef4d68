package com.tellato.android.crosspromo;

import com.jalbeza.crosspromo.dto.LinkedAd;

/**
 * Called when an ad is tapped, before its link is opened.
 */
public interface OnCrossClickListener {
    /**
     * If this throws, CrossLinkPreference opens no link and records no click.
     */
    void onItemClick(LinkedAd linkedAd);
}
