package com.calvetra.sdk.qtracker.data;

import android.net.Uri;

/**
 * Paths of the server API. TOKEN follows the auth server URL, the others the core server URL.
 */
public class EndPoint {
    public static final String TOKEN = "/oauth/token";
    public static final String PROJECT_INFO = "/api/v1/project/me";
    public static final String BUILDINGS = "/api/v1/building/all";
    public static final String CATEGORIES = "/api/v1/category/all";

    public static String FLOOR_PLANS(String buildingId) {
        return "/api/v1/floorplan/all?buildingId=" + Uri.encode(buildingId);
    }

    public static String NODES(String buildingId) {
        return "/api/v1/node/all?buildingId=" + Uri.encode(buildingId);
    }

    public static String ROUTE(int fromNodeNumber, int toNodeNumber) {
        return "/api/v1/route?from=" + fromNodeNumber + "&to=" + toNodeNumber;
    }

    /**
     * Needs no Authorization header.
     */
    public static String IMAGE(String tenantId, String imageId) {
        return "/api/v1/file/" + tenantId + "/" + imageId;
    }
}
