/*
 * Jackson model of one floor plan returned by QService.getFloorPlans for a building. It carries
 * the plan's image ids, scale ratio, height level and north value, its owner ids, a free settings
 * map and the indoor-positioning mapping, all exposed through plain getters.
 */
package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * One floor plan of a building; info holds the floor's extra settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FloorPlanResponse {
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("imageId")
    private String imageId;
    /**
     * A plan may list several image ids beside the single imageId, and both come straight from the
     * reply.
     */
    @JsonProperty("imageIds")
    private List<String> imageIds;
    /**
     * Primitive float: a reply without ratio leaves 0 here, as missing values also do for the
     * primitive fields below.
     */
    @JsonProperty("ratio")
    private float ratio;
    @JsonProperty("isDefault")
    private boolean isDefault;
    @JsonProperty("relativeHeightLevel")
    private double relativeHeightLevel;
    @JsonProperty("north")
    private double north;
    @JsonProperty("buildingId")
    private String buildingId;
    @JsonProperty("projectId")
    private String projectId;
    /**
     * A reply without info leaves this map null rather than empty.
     */
    @JsonProperty("info")
    private Map<String, String> info;
    /**
     * The Java name differs from the JSON key "iaMapping", and the annotation binds the two.
     */
    @JsonProperty("iaMapping")
    private IAMappingResponse iaMappingResponse;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageId() {
        return imageId;
    }

    public List<String> getImageIds() {
        return imageIds;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public double getRelativeHeightLevel() {
        return relativeHeightLevel;
    }

    public double getNorth() {
        return north;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getProjectId() {
        return projectId;
    }

    public Map<String, String> getInfo() {
        return info;
    }

    public IAMappingResponse getIaMappingResponse() {
        return iaMappingResponse;
    }
}
