/*
 * Jackson model of a POI category with its id, name, icon image id and nested group carrying the
 * colour. Any field the reply leaves out stays null, as happens in the copy nested in PoiResponse.
 */
package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A POI category; inside a POI only id and name are given.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryResponse {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("imageId")
    private String imageId;
    @JsonProperty("group")
    private CategoryGroupResponse group;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageId() {
        return imageId;
    }

    public CategoryGroupResponse getGroup() {
        return group;
    }
}
