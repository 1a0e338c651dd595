/*
 * Lazily creates one shared Retrofit client for API against the core server address held in
 * AppCache, with ten-second connect, read and write timeouts, Jackson conversion and RxJava 2 call
 * adaptation. After the first call, newInstance returns the same object, so the base address is
 * read only once and later changes in AppCache do not reach this client.
 */
package com.ralvatra.androidapp.local.network;

import com.ralvatra.androidapp.modules.main.AppCache;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * A simple singleton wrapper for retrofit
 */
public class RetrofitClient {

    private static RetrofitClient sInstance;

    private Retrofit mRetrofit;

    private API mAPI;

    /**
     * Returns the cached instance, despite its name; AppCache must already hold the core server
     * address when this first runs.
     */
    public static RetrofitClient newInstance() {
        if (sInstance == null)  {
            sInstance = new RetrofitClient();
        }
        return sInstance;
    }

    private RetrofitClient() {
        String baseUrl = AppCache.getInstance().getServerCore();
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Retrofit generates the API implementation from the interface annotations, and its calls
        // go through the client built above.
        mAPI = mRetrofit.create(API.class);
    }

    public API api() {
        return mAPI;
    }

}
