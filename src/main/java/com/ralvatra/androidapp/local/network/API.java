/*
 * Retrofit interface for three authenticated GET endpoints on the core server, each returning an
 * RxJava Observable that the Jackson converter fills. Each call sends the given string unchanged
 * as the Authorization header, so the caller must include any scheme prefix.
 */
package com.ralvatra.androidapp.local.network;

import com.ralvatra.androidapp.local.network.model.BadgeInformation;
import com.ralvatra.androidapp.local.network.model.MiscellaneousRawResponse;
import com.ralvatra.androidapp.local.network.model.ProjectInfoResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * The API for retrofit
 */
public interface API {

    @GET("/api/v1/project/me")
    Observable<ProjectInfoResponse> getProjectInfoByAccessToken(@Header("Authorization") String accessToken);

    @GET("/api/v1/reaction/all")
    Observable<List<BadgeInformation>> getBadgeInformation(@Header("Authorization") String accessToken);

    @GET("/api/v1/miscellaneous/all")
    Observable<List<MiscellaneousRawResponse>> getMiscellaneousInfo(@Header("Authorization") String accessToken);
}
