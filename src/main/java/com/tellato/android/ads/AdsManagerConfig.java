/*
 * Holds ad unit and app identifiers for two ad providers, filled by Gson from a JSON object whose
 * keys are named in each @SerializedName; the getters and setters only pass values through, with
 * no checks or defaults.
 */
package com.tellato.android.ads;

import com.google.gson.annotations.SerializedName;

/**
 * A field whose key is missing from the parsed JSON keeps its default of null, so callers of any
 * getter should be ready for null.
 */
public class AdsManagerConfig {
    // ADS PROVIDERS
    @SerializedName("cc-ads-pnative-fb")
    private String fbNativAdId;
    /**
     * Gson matches the JSON key string, not the Java field name, so renaming a field is harmless
     * but editing a key string stops that value from being read.
     */
    @SerializedName("cc-ads-pbanner-fb")
    private String fbBannerId;
    @SerializedName("cc-ads-uid-admob-native")
    private String admobNativeID;
    @SerializedName("cc-ads-plid-fb")
    private String fbInterstitialId;
    @SerializedName("cc-ads-uid-admob")
    private String admobInterstitialId;
    @SerializedName("cc-ads-uid-admob-adreward")
    private String admobAdRewardId;
    @SerializedName("cc-ads-uid-admob-banner")
    private String admobBannerId;
    /**
     * Kept separate from the plain banner identifier, so the two banner kinds can be given
     * different ad units in the config.
     */
    @SerializedName("cc-ads-uid-admob-banner-collapsible")
    private String admobBannerCollapsibleId;
    @SerializedName("cc-admob-appid")
    private String admobAppId;

    /**
     * Getters return the stored reference as is, with no fallback when the value is null or empty.
     */
    public String getAdmobAdRewardId() {
        return admobAdRewardId;
    }

    public String getAdmobAppId() {
        return admobAppId;
    }

    public String getAdmobBannerCollapsibleId() {
        return admobBannerCollapsibleId;
    }

    public String getAdmobBannerId() {
        return admobBannerId;
    }

    public String getAdmobInterstitialId() {
        return admobInterstitialId;
    }

    public String getAdmobNativeID() {
        return admobNativeID;
    }

    public String getFbBannerId() {
        return fbBannerId;
    }

    public String getFbInterstitialId() {
        return fbInterstitialId;
    }

    public String getFbNativAdId() {
        return fbNativAdId;
    }

    /**
     * Setters overwrite whatever Gson parsed; nothing checks the new value, so null or empty
     * strings are stored as given.
     */
    public void setAdmobAdRewardId(String admobAdRewardId) {
        this.admobAdRewardId = admobAdRewardId;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    public void setAdmobBannerCollapsibleId(String admobBannerCollapsibleId) {
        this.admobBannerCollapsibleId = admobBannerCollapsibleId;
    }

    public void setAdmobBannerId(String admobBannerId) {
        this.admobBannerId = admobBannerId;
    }

    public void setAdmobInterstitialId(String admobInterstitialId) {
        this.admobInterstitialId = admobInterstitialId;
    }

    public void setAdmobNativeID(String admobNativeID) {
        this.admobNativeID = admobNativeID;
    }

    public void setFbBannerId(String fbBannerId) {
        this.fbBannerId = fbBannerId;
    }

    public void setFbInterstitialId(String fbInterstitialId) {
        this.fbInterstitialId = fbInterstitialId;
    }

    public void setFbNativAdId(String fbNativAdId) {
        this.fbNativAdId = fbNativAdId;
    }

    @Override
    public String toString() {
        // Each value is labelled with its JSON key rather than its field name and wrapped in
        // single quotes, so an unset field prints as 'null'.
        return "AdsManagerConfig{" +
                "cc-ads-pnative-fb = '" + fbNativAdId + '\'' +
                ",cc-ads-pbanner-fb = '" + fbBannerId + '\'' +
                ",cc-ads-uid-admob-native = '" + admobNativeID + '\'' +
                ",cc-ads-plid-fb = '" + fbInterstitialId + '\'' +
                ",cc-ads-uid-admob = '" + admobInterstitialId + '\'' +
                ",cc-ads-uid-admob-adreward = '" + admobAdRewardId + '\'' +
                ",cc-ads-uid-admob-banner = '" + admobBannerId + '\'' +
                ",cc-admob-appid = '" + admobAppId + '\'' +
                "}";
    }
}
