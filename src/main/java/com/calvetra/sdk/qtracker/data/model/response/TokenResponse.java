/*
 * Jackson model of the QService.obtainToken reply, mapping its snake_case keys onto the Java field
 * names.
 */
package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply of the token endpoint; expiredIn is in seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse {
    @JsonProperty("access_token")
    private String token;
    /**
     * This type prefix is joined before the token when it is passed to QService as the
     * Authorization value.
     */
    @JsonProperty("token_type")
    private String tokenType;
    /**
     * A reply without expires_in leaves this field at 0.
     */
    @JsonProperty("expires_in")
    private int expiredIn;

    public String getToken() {
        return token;
    }

    public String getTokenType() {
        return tokenType;
    }

    public int getExpiredIn() {
        return expiredIn;
    }
}
