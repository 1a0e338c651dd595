/*
 * Holds a project's id, app id and stored secret, none of which can be changed after construction.
 * getDecryptedSecret passes the stored secret to SecurityUtils.decrypt on every call and does not
 * cache the result.
 */
package com.ralvatra.sdk.qtracker.ui.local.model;

import com.calvetra.sdk.qtracker.utils.SecurityUtils;

public class QProject {

    private String projectId, appId, secret;
    public QProject(String projectId, String appId, String secret){
        this.projectId = projectId;
        this.appId = appId;
        this.secret = secret;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public String getDecryptedSecret(){
        return SecurityUtils.decrypt(this.secret);
    }
}
