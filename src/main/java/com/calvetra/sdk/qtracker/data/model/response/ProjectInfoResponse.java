/*
 * Jackson model of the QService.getProjectInfo reply, in which the JSON keys id and name are
 * mapped onto projectId and projectName.
 */
package com.calvetra.sdk.qtracker.data.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The project the token belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectInfoResponse {
    @JsonProperty("id")
    private String projectId;
    @JsonProperty("name")
    private String projectName;
    @JsonProperty("imageId")
    private String imageId;
    @JsonProperty("tenantId")
    private String tenantId;
    /**
     * A boxed Boolean, unlike the primitive fields elsewhere, so a missing or null enabled stays
     * null and callers must check it before unboxing.
     */
    @JsonProperty("enabled")
    private Boolean enabled;

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getImageId() {
        return imageId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
