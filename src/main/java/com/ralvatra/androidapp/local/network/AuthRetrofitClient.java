/*
 * Builds a Retrofit client for AuthAPI from the auth server address held in AppCache, with
 * ten-second connect, read and write timeouts, Jackson parsing and RxJava 2 call adaptation. Each
 * create call builds a new client, unlike the shared RetrofitClient.
 */
package com.ralvatra.androidapp.local.network;

import com.ralvatra.androidapp.modules.main.AppCache;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * A simple wrapper for retrofit
 */
public class AuthRetrofitClient {

    private AuthAPI mAPI;

    public static AuthRetrofitClient create() {
        return new AuthRetrofitClient();
    }

    private AuthRetrofitClient() {
        String rawServerAuth = AppCache.getInstance().getServerAuth();
        // Drops the last path segment of the stored address, so a/b/c becomes a/b; an address with
        // no slash makes lastIndexOf return -1 and substring throw.
        String baseUrl = rawServerAuth.substring(0, rawServerAuth.lastIndexOf("/"));
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mAPI = retrofit.create(AuthAPI.class);
    }

    public AuthAPI api() {
        return mAPI;
    }

}
