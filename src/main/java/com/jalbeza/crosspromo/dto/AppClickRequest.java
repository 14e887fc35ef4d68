package com.jalbeza.crosspromo.dto;

/**
 * Body of /api/saveClickEvent and /api/saveDownloadEvent: the ad, its link and the app it was
 * clicked in.
 */
public class AppClickRequest {

    /**
     * All three fields are stored as given; none is checked for null.
     */
    private Integer adId;
    private String link;
    private String app;

    public AppClickRequest(Integer adId, String link, String app) {
        this.adId = adId;
        this.link = link;
        this.app = app;
    }
}
