/*
 * Keeps one process-wide set of project data that other SDK classes look up through getInstance:
 * project info, buildings, building details, categories, and floor plans and nodes indexed by id.
 * create installs a fresh instance holding only the project info, and setters fill the remaining
 * maps. setBuildingDetails or putBuildingDetail also build the floor plan and node indexes from
 * the details. isCached reports whether all of it has been loaded.
 */
package com.ralvatra.sdk.qtracker.ui.local;

import android.util.Log;

import com.calvetra.sdk.qtracker.core.model.QProjectInfo;
import com.calvetra.sdk.qtracker.core.model.category.QCategory;
import com.calvetra.sdk.qtracker.core.model.location.QBuilding;
import com.calvetra.sdk.qtracker.core.model.location.QBuildingDetail;
import com.calvetra.sdk.qtracker.core.model.location.QFloorPlan;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * This class contains all Project details that will be used throughout the SDK
 */

public class QProjectCache {

    private static QProjectCache sInstance = null;

    private static final String TAG = "QProjectCache";

    /**
     * Replaces any existing instance, so previously loaded maps are dropped, and holders of the
     * old reference keep seeing the old data.
     */
    public static synchronized QProjectCache create(QProjectInfo projectInfo) {
        sInstance = new QProjectCache();
        sInstance.projectInfo = projectInfo;
        return sInstance;
    }

    /**
     * Returns null until create has run.
     */
    public static synchronized QProjectCache getInstance() {
        return sInstance;
    }

    public void clearProjectCache() {

    }

    private QProjectInfo projectInfo;
    private Map<String, QBuilding> buildings;
    private Map<String, QBuildingDetail> buildingDetails;
    private Map<String, QCategory> categories;
    private Map<String, QFloorPlan> floorPlans;
    private Map<String, QNode> nodes;

    protected QProjectCache() {
    }

    public QProjectInfo getProjectInfo() {
        return projectInfo;
    }

    // building
    public Map<String, QBuilding> getBuildings() {
        return buildings;
    }

    /**
     * Throws NullPointerException if called before the buildings map is set; an unknown id returns
     * null.
     */
    public QBuilding getBuilding(String buildingId) {
        return buildings.get(buildingId);
    }

    public void setBuildings(Map<String, QBuilding> buildings) {
        this.buildings = buildings;
    }

    // buildingDetails
    public Map<String, QBuildingDetail> getBuildingDetails() {
        return buildingDetails;
    }

    public QBuildingDetail getBuildingDetail(String buildingId) {
        return buildingDetails.get(buildingId);
    }

    /**
     * Rebuilds the floor plan and node indexes from scratch, discarding entries added earlier
     * through putBuildingDetail. When two buildings share an id, whichever is visited later in the
     * map's iteration keeps it.
     */
    public void setBuildingDetails(Map<String, QBuildingDetail> buildingDetails) {
        this.buildingDetails = buildingDetails;
        floorPlans = new HashMap<>();
        nodes = new HashMap<>();

        for (QBuildingDetail qBuildingDetail : buildingDetails.values()) {
            for (QFloorPlan qFloorPlan : qBuildingDetail.getFloorPlanList()) {
                floorPlans.put(qFloorPlan.getId(), qFloorPlan);
            }

            for (QNode qNode : qBuildingDetail.getNodeList()) {
                Log.d(TAG, "added node: " + qNode);
                nodes.put(qNode.getId(), qNode);
            }
        }
    }

    /**
     * Leaves buildings and categories untouched, so isCached becomes true only if the buildings
     * map is also empty, because its size check compares buildings against this empty details map.
     */
    public void putEmptyBuildingDetails() {
        buildingDetails = new HashMap<>();
        floorPlans = new HashMap<>();
        nodes = new HashMap<>();
    }

    /**
     * Adds or replaces one building and merges its floor plans and nodes into the shared indexes.
     * Replacing a building leaves in place any earlier floor plans or nodes whose ids the new
     * detail lacks.
     */
    public void putBuildingDetail(String buildingId, QBuildingDetail qBuildingDetail) {
        // the collections may be null because putBuildingDetail is not necessarily called after setBuildingDetails
        if (buildingDetails == null) {
            buildingDetails = new HashMap<>();
        }
        buildingDetails.put(buildingId, qBuildingDetail);

        if (floorPlans == null) {
            floorPlans = new HashMap<>();
        }
        // put this building's floor plans into existing floor Plan collection
        for (QFloorPlan qFloorPlan : qBuildingDetail.getFloorPlanList()) {
            floorPlans.put(qFloorPlan.getId(), qFloorPlan);
        }

        if (nodes == null) {
            nodes = new HashMap<>();
        }
        // put this building's nodes into existing nodes collection
        for (QNode qNode : qBuildingDetail.getNodeList()) {
            nodes.put(qNode.getId(), qNode);
        }
    }

    // category
    public Map<String, QCategory> getCategories() {
        return categories;
    }

    public void setCategories(Map<String, QCategory> categories) {
        this.categories = categories;
    }

    // floor plan
    public Map<String, QFloorPlan> getFloorPlans() {
        return floorPlans;
    }

    /**
     * The floor plan map exists only after setBuildingDetails, putEmptyBuildingDetails or
     * putBuildingDetail, so earlier calls throw NullPointerException.
     */
    public QFloorPlan getFloorPlan(String floorPlanId) {
        return floorPlans.get(floorPlanId);
    }

    // nodes
    public Map<String, QNode> getNodes() {
        return nodes;
    }

    public QNode getNode(String nodeId) {
        return nodes.get(nodeId);
    }

    /**
     * Logs which fields are null before the check, and only when an instance exists.
     */
    public static boolean isCached() {
        if (sInstance != null) {
            Timber.d("[DEBUG] projectInfo: null = %s", sInstance.getProjectInfo() == null);
            Timber.d("[DEBUG] buildings: null = %s", sInstance.getBuildings() == null);
            Timber.d("[DEBUG] buildingDetails: null = %s", sInstance.getBuildingDetails() == null);
            Timber.d("[DEBUG] categories: null = %s", sInstance.getCategories() == null);
            Timber.d("[DEBUG] floorPlans: null = %s", sInstance.getFloorPlans() == null);
            Timber.d("[DEBUG] nodes: null = %s", sInstance.getNodes() == null);
        }

        // Every map and the project info must be non-null, and there must be as many building
        // details as buildings; for example, three buildings with two details loaded gives false.
        return sInstance != null && sInstance.getProjectInfo() != null
                && sInstance.getBuildings() != null && sInstance.getBuildingDetails() != null
                && sInstance.getCategories() != null && sInstance.getFloorPlans() != null
                && sInstance.getNodes() != null && sInstance.getBuildings().size() == sInstance.getBuildingDetails().size();
    }
}
