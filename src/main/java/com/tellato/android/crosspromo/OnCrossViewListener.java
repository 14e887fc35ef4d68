package com.tellato.android.crosspromo;

import com.jalbeza.crosspromo.dto.LinkedAd;

/**
 * Called once per ad when the ads are first shown.
 */
public interface OnCrossViewListener {
    /**
     * CrossLinkPreference calls this on its first bind that has a listener set, and never again.
     */
    void onItemView(LinkedAd linkedAd);
}
