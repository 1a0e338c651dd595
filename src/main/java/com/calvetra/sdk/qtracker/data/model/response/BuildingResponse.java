/*
 * Jackson reads only the id from each building in the reply, and every other property of the
 * building is ignored.
 */
package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One building of the project.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuildingResponse {
    @JsonProperty("id")
    private String id;

    public String getId() {
        return id;
    }
}
