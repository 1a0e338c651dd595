/*
 * Holds a project's id, name, image id, tenant id and enabled flag as decoded by Jackson, skipping
 * unknown keys.
 */
package com.ralvatra.androidapp.local.network.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectInfoResponse {

    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("imageId")
    public String imageId;

    @JsonProperty("tenantId")
    public String tenantId;

    /**
     * Boxed, so it stays null when the key is missing, and toString then prints the word null
     * inside quotes.
     */
    @JsonProperty("enabled")
    public Boolean enabled;

    @Override
    public String toString() {
        return "ProjectInfoResponse{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", imageId='" + imageId + '\'' +
                ", tenantId='" + tenantId + '\'' +
                ", enabled='" + enabled + '\'' +
                '}';
    }
}
