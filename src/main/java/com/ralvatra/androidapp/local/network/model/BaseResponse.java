/*
 * Carries status, error, path, exception and timestamp fields; with no ignoreUnknown annotation,
 * unknown keys follow the Jackson mapper's own setting.
 */
package com.ralvatra.androidapp.local.network.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BaseResponse {

    @JsonProperty("status")
    public int status;

    @JsonProperty("error")
    public String error;

    @JsonProperty("path")
    public String path;

    @JsonProperty("exception")
    public String exception;

    @JsonProperty("timestamp")
    public Long timestamp;

}
