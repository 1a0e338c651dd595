/*
 * Jackson binds only iaFloorPlanId, which FloorPlanResponse holds under its iaMapping key, and
 * every other property is ignored.
 */
package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Indoor-positioning mapping of a floor plan.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IAMappingResponse {
    @JsonProperty("iaFloorPlanId")
    private String iaFloorPlanId;

    public String getIaFloorPlanId() {
        return iaFloorPlanId;
    }
}
