package com.tellato.gallery_library.service;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services (Gson bodies, RxJava 2 calls) for a base address. The system property
 * {@value #SERVER_PROPERTY}, when set (for example "http://127.0.0.1:8080"), replaces the scheme,
 * host and port of every base address, so runs and tests reach a server on this machine instead
 * of the fixed one the code names.
 */
public class ServiceGenerator {

    public static final String SERVER_PROPERTY = "tellato.server";

    private ServiceGenerator() {
    }

    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        // A malformed address throws IllegalArgumentException. Retrofit also rejects a base
        // address whose path does not end in "/".
        HttpUrl url = HttpUrl.get(baseUrl);
        // The property is read on each call, so setting it later affects only services created
        // afterwards.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            HttpUrl local = HttpUrl.get(server);
            url = url.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
