package com.tellato.android.sb.cross_promo;

/**
 * One promoted app of the stored cross-promo data (a value of the JSON map the backend sends):
 * its package, the URL of its thumbnail and its place in the list (higher first).
 */
public class CrossPromoApp {

    /**
     * There are no setters: the fields come only from the parsed data, and an unset listIndex is
     * 0.
     */
    private String packageName;
    private String url;
    private int listIndex;

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    public int getListIndex() {
        return listIndex;
    }
}
