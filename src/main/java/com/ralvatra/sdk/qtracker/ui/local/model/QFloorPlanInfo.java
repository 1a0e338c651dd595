/*
 * Builds a floor plan's display settings from the string entries in the plan's info map, turning
 * them into an area id list, a legend, a zoom level and a center point. All parsing happens once
 * in the constructor. A missing plan or map is treated as an empty map. In that case the id list
 * ends up empty and every other field stays null.
 */
package com.ralvatra.sdk.qtracker.ui.local.model;

import android.graphics.PointF;

import com.calvetra.sdk.qtracker.core.model.location.QFloorPlan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QFloorPlanInfo {
    private String floorPlanId, floorLegend;
    // _schoolAreaIds : comma-separated ids
    private List<String> schoolAreaIds;
    // _defaultZoomLevel : float
    private Float defaultZoomLevel;
    // _defaultCenter : x,y
    private PointF defaultCenter;
    /**
     * The value must match this pattern in full, so "3,12,7" passes, while "3, 12" or "3," fails
     * and leaves the list empty.
     */
    private final String AREA_IDS_PATTERN = "\\d+(,\\d+)*";
    public QFloorPlanInfo(QFloorPlan floorPlan){
        Map<String,String> info;
        if(floorPlan != null && floorPlan.getInfo() != null){
            info = floorPlan.getInfo();
        }
        else {
            info = new HashMap<>();
        }
        if(floorPlan!=null){
            this.floorPlanId = floorPlan.getId();
        }
        // Makes sure the getter returns an empty list rather than null when no usable ids are
        // found.
        if(schoolAreaIds== null){
            schoolAreaIds = new ArrayList<>();
        }

        if(info.containsKey("_schoolAreaIds")){
            String areasId = info.get("_schoolAreaIds");
            if(areasId.matches(AREA_IDS_PATTERN)){
                String[] areasIds = areasId.split(",");
                schoolAreaIds.addAll(Arrays.asList(areasIds));
            }
        }

        if(info.containsKey("_legend")){
            this.floorLegend = info.get("_legend");
        }

        if(info.containsKey("_defaultZoomLevel")){
            try{
                // A value that is not a number, such as "abc", leaves the zoom null instead of
                // failing construction.
                this.defaultZoomLevel = Float.parseFloat(info.get("_defaultZoomLevel"));
            }
            catch (NumberFormatException e){
                e.printStackTrace();
                this.defaultZoomLevel = null;
            }
        }

        if(info.containsKey("_defaultCenter")){
            try{
                String center = info.get("_defaultCenter");
                // "10.5,20" gives PointF(10.5, 20). "1,2,3" gives null, and so does "1,", because
                // split drops trailing empty strings and leaves one part.
                String[] split = center.split(",");
                if(split.length == 2){
                    this.defaultCenter = new PointF(Float.parseFloat(split[0]),
                            Float.parseFloat(split[1]));
                }
                else {
                    this.defaultCenter = null;
                }

            }catch (NumberFormatException e){
                e.printStackTrace();
                this.defaultCenter = null;
            }

        }
    }

    public String getFloorPlanId() {
        return floorPlanId;
    }

    public void setFloorPlanId(String floorPlanId) {
        this.floorPlanId = floorPlanId;
    }

    public String getFloorLegend() {
        return floorLegend;
    }

    public void setFloorLegend(String floorLegend) {
        this.floorLegend = floorLegend;
    }

    public List<String> getSchoolAreaIds() {
        // Returns the list this object holds, so a caller who changes it changes this object's
        // ids.
        return schoolAreaIds;
    }

    public void setSchoolAreaIds(List<String> schoolAreaIds) {
        this.schoolAreaIds = schoolAreaIds;
    }

    public Float getDefaultZoomLevel() {
        return defaultZoomLevel;
    }

    public PointF getDefaultCenter() {
        return defaultCenter;
    }
}
