package com.tellato.android.ads;

import com.jalbeza.crosspromo.dto.AppClickRequest;
import com.jalbeza.crosspromo.dto.LinkedAd;
import com.jalbeza.crosspromo.dto.LinkedAdMeta;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import async.AsyncResult;

/**
 * Retrofit interface; each call returns an AsyncResult instead of running a request directly.
 */
public interface CrossPromoAPI {
    @POST("/api/saveClickEvent")
    AsyncResult<Void> saveClickEvent(@Body AppClickRequest appClickRequest);

    @POST("/api/saveDownloadEvent")
    AsyncResult<Void> saveDownloadEvent(@Body AppClickRequest appClickRequest);

    /**
     * Both path segments are filled into the URL, so app and type must not be null.
     */
    @GET("/api/meta/{app}/{type}")
    AsyncResult<LinkedAdMeta> crossmeta(@Path("app") String app, @Path("type") String type);

    @GET("/api/cross/{app}/{type}")
    AsyncResult<List<LinkedAd>> cross(@Path("app") String app, @Path("type") String type);
}
