/*
 * Declares a cross-promotion service for Retrofit: two POST calls send an AppClickRequest body to
 * record click and download events, and two GET calls fetch metadata or a list of linked ads.
 */
package com.tellato.android.ads;

import com.jalbeza.crosspromo.dto.AppClickRequest;
import com.jalbeza.crosspromo.dto.LinkedAd;
import com.jalbeza.crosspromo.dto.LinkedAdMeta;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import io.reactivex.Observable;

/**
 * Retrofit interface; each call returns an Observable instead of running a request directly.
 */
public interface CrossPromoAPI {
    @POST("/api/saveClickEvent")
    Observable<Void> saveClickEvent(@Body AppClickRequest appClickRequest);

    @POST("/api/saveDownloadEvent")
    Observable<Void> saveDownloadEvent(@Body AppClickRequest appClickRequest);

    /**
     * The app and type arguments fill the URL path segments, so both must be non-null.
     */
    @GET("/api/meta/{app}/{type}")
    Observable<LinkedAdMeta> crossmeta(@Path("app") String app, @Path("type") String type);

    @GET("/api/cross/{app}/{type}")
    Observable<List<LinkedAd>> cross(@Path("app") String app, @Path("type") String type);
}
