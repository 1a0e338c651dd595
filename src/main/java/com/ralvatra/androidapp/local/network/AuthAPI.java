/*
 * Retrofit interface for the token endpoint; it posts credentials as a form and returns the parsed
 * token response as an Observable.
 */
package com.ralvatra.androidapp.local.network;

import com.ralvatra.androidapp.local.network.model.AccessTokenResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The Auth API for retrofit
 */
public interface AuthAPI {
    /**
     * Sends the project id as username and the project secret as password, with client
     * credentials, scope and grant type as further form fields; the leading slash makes Retrofit
     * resolve the path from the host root and not from the base URL's path.
     */
    @POST("/auth/oauth/token")
    @FormUrlEncoded
    Observable<AccessTokenResponse> getProjectAccessToken(@Field("username") String projectId,
                                                          @Field("password") String projectSecret,
                                                          @Field("client_secret") String clientSecret,
                                                          @Field("client_id") String clientId,
                                                          @Field("scope") String scope,
                                                          @Field("grant_type") String grantType);
}
