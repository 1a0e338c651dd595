/*
 * Jackson model of the POI nested in NodeResponse, holding its category, the ids of its images and
 * a free string map. Each of these stays null when the reply omits it.
 */
package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * The POI of an entity node; name, description and display settings live in info.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PoiResponse {
    @JsonProperty("category")
    private CategoryResponse category;
    @JsonProperty("imageIdList")
    private List<String> imageIdList;
    /**
     * The map's values are strings, so any numbers or flags stored in info arrive as text.
     */
    @JsonProperty("info")
    private Map<String, String> info;

    public CategoryResponse getCategory() {
        return category;
    }

    public List<String> getImageIdList() {
        return imageIdList;
    }

    public Map<String, String> getInfo() {
        return info;
    }
}
