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
    @JsonProperty("name")
    private String name;
    @JsonProperty("imageId")
    private String imageId;
    @JsonProperty("projectId")
    private String projectId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageId() {
        return imageId;
    }

    public String getProjectId() {
        return projectId;
    }
}
