package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Paths ordered from start to end; empty when there is no route.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RouteResponse {
    @JsonProperty("paths")
    private List<PathResponse> paths;
    @JsonProperty("totalDistance")
    private double totalDistance;

    public List<PathResponse> getPaths() {
        return paths;
    }

    public double getTotalDistance() {
        return totalDistance;
    }
}
