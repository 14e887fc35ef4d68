package com.tellato.android.crosspromo;

/**
 * Where a list of cross-promo ads is shown. The value names the location in server paths and is
 * the key of its cache and check time.
 */
public enum AdLocations {
    launcher("launcher"),
    offerwall("offerwall"),
    native_ads("native_ads");

    /**
     * Changing a value changes server paths and cache keys, so lists cached under the old one are
     * no longer found.
     */
    private final String value;

    AdLocations(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
