/*
 * Holds the fields of a token reply as decoded by Jackson, skipping unknown keys, and turns the
 * access token into an authorization header value.
 */
package com.ralvatra.androidapp.local.network.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessTokenResponse {

    @JsonProperty("access_token")
    public String accessToken;

    @JsonProperty("token_type")
    public String tokenType;

    @JsonProperty("refresh_token")
    public String refreshToken;

    @JsonProperty("tenantId")
    public String tenantId;

    @Override
    public String toString() {
        return "AccessTokenResponse{" +
                "accessToken='" + accessToken + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", tenantId='" + tenantId + '\'' +
                '}';
    }

    /**
     * Joins the lowercase word "bearer", a space and the access token, so "abc" gives "bearer
     * abc"; a null token gives "bearer null".
     */
    public String generateHeaderToken() {
        return "bearer" + " " + this.accessToken;
    }
}
