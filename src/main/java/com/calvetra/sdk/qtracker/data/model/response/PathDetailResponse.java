/*
 * Jackson model of one route link inside PathResponse, holding its id, project id, the full source
 * and destination NodeResponse objects and a path type name kept as raw text.
 */
package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A link between two nodes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PathDetailResponse {
    @JsonProperty("id")
    private String id;
    @JsonProperty("projectId")
    private String projectId;
    /**
     * The nested nodes are parsed in full, so a route reply carries each node's coordinates and
     * floor plan id.
     */
    @JsonProperty("source")
    private NodeResponse source;
    @JsonProperty("destination")
    private NodeResponse destination;
    @JsonProperty("pathTypeName")
    private String pathTypeName;

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public NodeResponse getSource() {
        return source;
    }

    public NodeResponse getDestination() {
        return destination;
    }

    public String getPathTypeName() {
        return pathTypeName;
    }
}
