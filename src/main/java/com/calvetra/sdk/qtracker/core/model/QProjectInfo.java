/*
 * Project details the tracker keeps after a successful project info request, made from the service
 * response by convert.
 */
package com.calvetra.sdk.qtracker.core.model;

import com.calvetra.sdk.qtracker.data.model.response.ProjectInfoResponse;

public class QProjectInfo {
    private String id;
    private String name;
    private String imageId;
    private String tenantId;
    /**
     * Set only through the constructor; convert never passes null here.
     */
    private Boolean enabled;

    public QProjectInfo(String id, String name, String imageId, String tenantId, Boolean enabled) {
        this.id = id;
        this.name = name;
        this.imageId = imageId;
        this.tenantId = tenantId;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Copies the response fields one to one, except that a missing enabled value becomes true, so
     * a project without that field counts as enabled. The response must not be null.
     */
    public static QProjectInfo convert(ProjectInfoResponse response) {
        return new QProjectInfo(
                response.getProjectId(),
                response.getProjectName(),
                response.getImageId(),
                response.getTenantId(),
                (response.getEnabled() != null) ? response.getEnabled() : true);
    }

    @Override
    public String toString() {
        // Every field, enabled included, is wrapped in single quotes, so a null name prints as
        // 'null'.
        return "QProjectInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", imageId='" + imageId + '\'' +
                ", tenantId='" + tenantId + '\'' +
                ", enabled='" + enabled + '\'' +
                '}';
    }
}
