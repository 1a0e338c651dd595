/*
 * Keeps, as given to the constructor, the identifiers, name, image and enabled flag of one
 * project; the getters read back five of the seven values.
 */
package com.ralvatra.sdk.qtracker.ui.local.model;

/**
 * One selectable project. The secret is kept in its stored form; QTracker decrypts it.
 */
public class QAppInfo {

    private String appId, secret, projectId, name, imageId, tenantId;
    private Boolean enabled;

    /**
     * The parameter order puts enabled before imageId and tenantId, unlike the field declarations,
     * so callers must pass arguments in this order.
     */
    public QAppInfo(String appId, String secret, String projectId, String name, Boolean enabled, String imageId, String tenantId) {
        this.appId = appId;
        this.secret = secret;
        this.projectId = projectId;
        this.name = name;
        this.enabled = enabled;
        this.imageId = imageId;
        this.tenantId = tenantId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public String getName() {
        return name;
    }

    public String getImageId() {
        return imageId;
    }

    public String getTenantId() {
        return tenantId;
    }
}
