package com.jalbeza.crosspromo.dto;

/**
 * One cross-promo ad as the server sends it (JSON fields of the same names) or as built from the
 * bundled resource arrays. imgResource is an image URL; resource is a drawable id, set only for
 * bundled ads.
 */
public class LinkedAd {

    private Integer id;
    private String imgResource;
    private String link;
    private String title;
    private Integer resource;
    private String description;
    private String googleAnalyticsView;
    private String googleAnalyticsClick;
    private String packageName;
    private String activityName;

    /**
     * Every argument may be null, and nothing is checked here.
     */
    public LinkedAd(Integer id, String imgResource, String link, String title, Integer resource,
                    String description, String googleAnalyticsView, String googleAnalyticsClick,
                    String packageName, String activityName) {
        this.id = id;
        this.imgResource = imgResource;
        this.link = link;
        this.title = title;
        this.resource = resource;
        this.description = description;
        this.googleAnalyticsView = googleAnalyticsView;
        this.googleAnalyticsClick = googleAnalyticsClick;
        this.packageName = packageName;
        this.activityName = activityName;
    }

    public Integer getId() {
        return id;
    }

    public String getImgResource() {
        return imgResource;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public Integer getResource() {
        return resource;
    }

    /**
     * The click event the server records: which ad was clicked, in which app.
     */
    public AppClickRequest getAppClickRequest() {
        // The request's app is filled from activityName; id and link go as they are, nulls
        // included.
        return new AppClickRequest(id, link, activityName);
    }

    @Override
    public String toString() {
        // Only id, title and link appear, so the analytics values and package name never reach a
        // log line.
        return "LinkedAd{id=" + id + ", title='" + title + "', link='" + link + "'}";
    }
}
