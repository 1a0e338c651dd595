package com.ralvatra.sdk.qtracker.ui.local.model;

import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;

/**
 * Step text for one node of a route. The destination message has no distance and no floor plan.
 */
public class QRouteMessage {

    private int distance;
    private String floorPlanId, message;
    private QEntityNode nearbyEntityNode;

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setFloorPlanId(String floorPlanId) {
        this.floorPlanId = floorPlanId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public QEntityNode getNearbyEntityNode() {
        return nearbyEntityNode;
    }

    public void setNearbyEntityNode(QEntityNode nearbyEntityNode) {
        this.nearbyEntityNode = nearbyEntityNode;
    }
}
