/*
 * Pairs a SchoolArea with a floor plan id and groups entity nodes by the category id found through
 * each node's getPoi(). The three-argument constructor does the grouping at once. The one-argument
 * constructor starts with an empty map and a null floor plan id.
 */
package com.ralvatra.androidapp.local.model;

import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailSchoolArea {
    private SchoolArea schoolArea;
    private String relatedFloorPlanId;
    private Map<String, List<QEntityNode>> categoryNodes;

    public DetailSchoolArea(SchoolArea schoolArea) {
        setSchoolArea(schoolArea);
        categoryNodes = new HashMap<>();
    }

    public DetailSchoolArea(SchoolArea schoolArea, String floorPlanId, QEntityNode[] nodes) {
        setSchoolArea(schoolArea);
        setRelatedFloorPlanId(floorPlanId);
        setCategoryNodes(nodes);
    }

    public SchoolArea getSchoolArea() {
        return schoolArea;
    }

    public void setSchoolArea(SchoolArea schoolArea) {
        this.schoolArea = schoolArea;
    }

    public String getRelatedFloorPlanId() {
        return relatedFloorPlanId;
    }

    public void setRelatedFloorPlanId(String relatedFloorPlanId) {
        this.relatedFloorPlanId = relatedFloorPlanId;
    }

    public Map<String, List<QEntityNode>> getCategoryNodes() {
        return categoryNodes;
    }

    /**
     * Throws away any earlier grouping and rebuilds it; each node joins the list for its category
     * id in input order, so nodes n1, n2 and n3 in categories A, B and A give {A=[n1,n3], B=[n2]}.
     */
    public void setCategoryNodes(QEntityNode[] nodes) {
        this.categoryNodes = new HashMap<>();
        // A null array leaves an empty map rather than null, so getCategoryNodes never returns
        // null after this runs.
        if (nodes == null) return;
        for (QEntityNode node : nodes) {
            // Each node must have a poi with a category, because this chain is followed without
            // null checks.
            String categoryId = node.getPoi().getCategory().getId();
            if (this.categoryNodes.containsKey(categoryId)) {
                this.categoryNodes.get(categoryId).add(node);
            } else {
                List<QEntityNode> nodesLocal = new ArrayList<>();
                nodesLocal.add(node);
                this.categoryNodes.put(categoryId, nodesLocal);
            }
        }
    }

    @Override
    public String toString() {
        return "DetailSchoolArea{" +
                "schoolArea=" + schoolArea +
                ", relatedFloorPlanId='" + relatedFloorPlanId + '\'' +
                ", categoryNodes=" + categoryNodes +
                '}';
    }
}
