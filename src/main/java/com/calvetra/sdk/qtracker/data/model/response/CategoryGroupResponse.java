/*
 * Holds a category group's colour exactly as parsed by Jackson, kept as text and not converted to
 * a colour value here.
 */
package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Group of a category; color is "#RRGGBB".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryGroupResponse {
    @JsonProperty("color")
    private String color;

    public String getColor() {
        return color;
    }
}
