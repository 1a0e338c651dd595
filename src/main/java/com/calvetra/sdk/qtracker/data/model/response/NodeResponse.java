/*
 * Jackson model of a node returned by QService.getNodes and also nested as the source and
 * destination of PathDetailResponse. Beside its position and owner ids, it carries the walkable
 * links, POI and beacon parts that only some node types fill, and the parts a reply leaves out
 * stay null.
 */
package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A node of any kind; nodeTypeName tells which of connectedWalkableNodeIds, poi and beacon apply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NodeResponse {
    @JsonProperty("id")
    private String id;
    /**
     * This integer is separate from the string id, and routes are requested by these numbers
     * through QService.getRoute.
     */
    @JsonProperty("nodeNumber")
    private int nodeNumber;
    /**
     * x and y are primitive floats, so a reply without them leaves both at 0.
     */
    @JsonProperty("x")
    private float x;
    @JsonProperty("y")
    private float y;
    @JsonProperty("floorPlanId")
    private String floorPlanId;
    @JsonProperty("buildingId")
    private String buildingId;
    @JsonProperty("projectId")
    private String projectId;
    @JsonProperty("nodeTypeName")
    private String nodeTypeName;
    @JsonProperty("connectedWalkableNodeIds")
    private List<String> connectedWalkableNodeIds;
    @JsonProperty("poi")
    private PoiResponse poi;
    @JsonProperty("beacon")
    private BeaconResponse beacon;

    public String getId() {
        return id;
    }

    public int getNodeNumber() {
        return nodeNumber;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getFloorPlanId() {
        return floorPlanId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getNodeTypeName() {
        return nodeTypeName;
    }

    public List<String> getConnectedWalkableNodeIds() {
        return connectedWalkableNodeIds;
    }

    public PoiResponse getPoi() {
        return poi;
    }

    public BeaconResponse getBeacon() {
        return beacon;
    }
}
