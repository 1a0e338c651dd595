package com.calvetra.sdk.qtracker.core.model.location;

import com.calvetra.sdk.qtracker.core.model.location.node.QNode;

import java.util.List;

/**
 * All floor plans and all nodes (every floor, every kind) of one building, in server order.
 */
public class QBuildingDetail {
    private String buildingId;
    private List<QFloorPlan> floorPlanList;
    private List<QNode> nodeList;

    public QBuildingDetail(String buildingId, List<QFloorPlan> floorPlanList, List<QNode> nodeList) {
        this.buildingId = buildingId;
        this.floorPlanList = floorPlanList;
        this.nodeList = nodeList;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public List<QFloorPlan> getFloorPlanList() {
        return floorPlanList;
    }

    public List<QNode> getNodeList() {
        return nodeList;
    }
}
