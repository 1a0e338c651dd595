/*
 * Builds a Glide image request for a file id on the core server of the selected QTracker instance,
 * under that project's tenant, and attaches the current token as the Authorization header.
 */
package com.ralvatra.androidapp.local.network;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;

public class GlideUtils {

    /**
     * The token is read when this runs, so the returned GlideUrl keeps that token for its
     * lifetime.
     */
    public static GlideUrl createGlideUrl(String id) {
        String token = QTrackerCache.selectedInstance.obtainToken().token();
        String url = QTrackerCache.selectedInstance.obtainConfig().getCoreServer()
                + "/api/v1/file/"
                + QTrackerCache.selectedInstance.getProjectInfo().getTenantId()
                + "/"
                + id;
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("Authorization", token)
                .build();
        return new GlideUrl(url, headers);
    }
}
