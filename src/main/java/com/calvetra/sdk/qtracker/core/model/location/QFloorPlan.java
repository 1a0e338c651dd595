/*
 * Floor plan model built from a FloorPlanResponse by the two convert methods. The list form maps
 * each element, in order, through the single form. The single form copies every field and turns a
 * nested mapping response, when present, into a QIAFloorPlanInfo. The id is fixed by the
 * constructor, while every other field has a setter, and toString prints all fields for logging.
 */
package com.calvetra.sdk.qtracker.core.model.location;

import com.calvetra.sdk.qtracker.data.model.response.FloorPlanResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QFloorPlan {
    private String id;
    private String name;
    private String imageId;
    /**
     * Starts empty, but convert replaces it with whatever response.getImageIds() returns, so after
     * convert it is non-null only if that value was.
     */
    private List<String> imageIds = new ArrayList<>();

    private float ratio;

    private boolean isDefault;
    private double relativeHeightLevel;
    private double north;

    private String buildingId;
    private String projectId;
    private QIAFloorPlanInfo iaFloorPlanInfo;
    /**
     * Like imageIds, the empty default is overwritten by convert with the response's map.
     */
    private Map<String, String> info = new HashMap<>();

    /**
     * id has no setter, so it is set only here; the other fields keep their Java defaults (null,
     * 0, false) until they are set.
     */
    public QFloorPlan(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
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

    public List<String> getImageIds() {
        return imageIds;
    }

    public void setImageIds(List<String> imageIds) {
        this.imageIds = imageIds;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public double getRelativeHeightLevel() {
        return relativeHeightLevel;
    }

    public void setRelativeHeightLevel(double relativeHeightLevel) {
        this.relativeHeightLevel = relativeHeightLevel;
    }

    public double getNorth() {
        return north;
    }

    public void setNorth(double north) {
        this.north = north;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public QIAFloorPlanInfo getIaFloorPlanInfo() {
        return iaFloorPlanInfo;
    }

    public void setIaFloorPlanInfo(QIAFloorPlanInfo iaFloorPlanInfo) {
        this.iaFloorPlanInfo = iaFloorPlanInfo;
    }

    public Map<String, String> getInfo() {
        return info;
    }

    public void setInfo(Map<String, String> info) {
        this.info = info;
    }

    /**
     * The output keeps the input's order and size, and an empty list gives an empty list. A null
     * list throws NullPointerException from the loop, and a null element fails inside the single
     * convert.
     */
    public static List<QFloorPlan> convert(List<FloorPlanResponse> list) {
        List<QFloorPlan> floorPlans = new ArrayList<>();
        for (FloorPlanResponse floorPlanResponse : list) {
            floorPlans.add(convert(floorPlanResponse));
        }
        return floorPlans;
    }

    /**
     * The setters store the response's values directly, so no copy of the lists or the map is made
     * here.
     */
    public static QFloorPlan convert(FloorPlanResponse response) {
        QFloorPlan floorPlan = new QFloorPlan(response.getId());
        floorPlan.setName(response.getName());
        floorPlan.setImageId(response.getImageId());
        floorPlan.setImageIds(response.getImageIds());
        floorPlan.setRatio(response.getRatio());
        floorPlan.setDefault(response.isDefault());
        floorPlan.setRelativeHeightLevel(response.getRelativeHeightLevel());
        floorPlan.setNorth(response.getNorth());
        floorPlan.setBuildingId(response.getBuildingId());
        floorPlan.setProjectId(response.getProjectId());
        floorPlan.setInfo(response.getInfo());

        // A floor plan without mapping data gets a null iaFloorPlanInfo, so callers of
        // getIaFloorPlanInfo must check for null.
        if (response.getIaMappingResponse() != null) {
            floorPlan.setIaFloorPlanInfo(QIAFloorPlanInfo.convert(response.getIaMappingResponse()));
        } else {
            floorPlan.setIaFloorPlanInfo(null);
        }
        return floorPlan;
    }

    @Override
    public String toString() {
        // Only the string fields are quoted; the lists, the map and the nested info print through
        // their own toString.
        return "QFloorPlan{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", imageId='" + imageId + '\'' +
                ", imageIds=" + imageIds +
                ", ratio=" + ratio +
                ", isDefault=" + isDefault +
                ", relativeHeightLevel=" + relativeHeightLevel +
                ", north=" + north +
                ", buildingId='" + buildingId + '\'' +
                ", projectId='" + projectId + '\'' +
                ", iaFloorPlanInfo=" + iaFloorPlanInfo +
                ", info=" + info +
                '}';
    }
}
