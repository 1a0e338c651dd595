/*
 * Jackson model of one step in RouteResponse.paths, pairing the link details with their length. A
 * missing distance parses as 0.
 */
package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A link with its distance in metres.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PathResponse {
    @JsonProperty("path")
    private PathDetailResponse path;
    @JsonProperty("distance")
    private double distance;

    public PathDetailResponse getPath() {
        return path;
    }

    public double getDistance() {
        return distance;
    }
}
