/*
 * Jackson holder of a beacon's uuid, major and minor as the server sends them, with unknown
 * properties skipped on parse.
 */
package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Identity of a beacon node's beacon.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BeaconResponse {
    @JsonProperty("uuid")
    private String uuid;
    /**
     * Primitive int, so a reply without major leaves 0 here, and the same holds for minor.
     */
    @JsonProperty("major")
    private int major;
    @JsonProperty("minor")
    private int minor;

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
