/*
 * Turns a point of interest's string info map into typed display settings: a name, a description,
 * a video, a label placement, three zoom values and an area id. Building from an entity node first
 * runs the point-of-interest constructor and then records the node's id. The id therefore stays
 * null when a bare point of interest is passed. A null input or null map leaves every field null,
 * and the no-argument constructor does the same, leaving all values to the setters.
 */
package com.ralvatra.sdk.qtracker.ui.local.model;

import com.calvetra.sdk.qtracker.core.model.location.QPoi;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;

import java.util.HashMap;
import java.util.Map;

public class QPoiInfo {

    /**
     * entityNodeId is set only by the node-based constructor or its setter.
     */
    private String entityNodeId, name, description, video;

    private NamePosition namePosition;
    private String schoolAreaId;
    private Double zoom, zoomMax,zoomName;


    public QPoiInfo(){}

    public QPoiInfo(QEntityNode entityNode){
        // The this(...) call has to be the first statement, so the null check is repeated below
        // before the node id is read.
        this(entityNode == null ? null:entityNode.getPoi());
        if(entityNode!=null){
            this.entityNodeId = entityNode.getId();
        }
    }

    public QPoiInfo(QPoi poi){
        Map<String,String> info;
        if(poi != null && poi.getInfo() != null){
            info = poi.getInfo();
        }
        else {
            info = new HashMap<>();
        }
        if(info.containsKey("_name")){
            this.name = info.get("_name");
        }

        if(info.containsKey("_description")){
            this.description = info.get("_description");
            // Turns the stored two-character sequence of backslash and n into a real line break,
            // so "Line1\nLine2" comes out as two lines.
            this.description = this.description.replace("\\n","\n");
        }
        if(info.containsKey("_video")){
            this.video = info.get("_video");
        }
        if(info.containsKey("_namePos")){
            String position = info.get("_namePos");
            // Only the exact lowercase values "top", "left" and "right" are recognised. Any other
            // value, such as "Top" or "bottom", falls back to BOTTOM, while an absent key leaves
            // the position null.
            if(position.equals("top"))
                this.namePosition = NamePosition.TOP;
            else if(position.equals("left"))
                this.namePosition = NamePosition.LEFT;
            else if(position.equals("right"))
                this.namePosition = NamePosition.RIGHT;
            else
                this.namePosition = NamePosition.BOTTOM;
        }
        if(info.containsKey("_zoom")){
            try{
                // Catching Exception also covers a key mapped to null, because parsing null throws
                // NullPointerException. Either way the field becomes null: "15.5" gives 15.5, and
                // "high" gives null.
                this.zoom = Double.parseDouble(info.get("_zoom"));
            }
            catch (Exception e){
                this.zoom = null;
            }

        }
        // Follows the same parsing rule as _zoom: an unparseable or null value leaves this field
        // null.
        if(info.containsKey("_zoomMax")){
            try{
                this.zoomMax = Double.parseDouble(info.get("_zoomMax"));
            }
            catch (Exception e){
                this.zoomMax = null;
            }
        }
        // Follows the same parsing rule as _zoom.
        if(info.containsKey("_zoomName")){
            try{
                this.zoomName = Double.parseDouble(info.get("_zoomName"));
            }
            catch (Exception e){
                this.zoomName = null;
            }

        }
        if(info.containsKey("_schoolAreaId")){
            this.schoolAreaId = info.get("_schoolAreaId");
        }
    }

    public String getEntityNodeId() {
        return entityNodeId;
    }

    public void setEntityNodeId(String entityNodeId) {
        this.entityNodeId = entityNodeId;
    }

    /**
     * The constructor chooses BOTTOM for any _namePos text it does not recognise.
     */
    public  enum NamePosition {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public NamePosition getNamePosition() {
        return namePosition;
    }

    public void setNamePosition(NamePosition namePosition) {
        this.namePosition = namePosition;
    }

    public Double getZoom() {
        return zoom;
    }

    public void setZoom(Double zoom) {
        this.zoom = zoom;
    }

    public Double getZoomMax() {
        return zoomMax;
    }

    public void setZoomMax(Double zoomMax) {
        this.zoomMax = zoomMax;
    }

    public Double getZoomName() {
        return zoomName;
    }

    public void setZoomName(Double zoomName) {
        this.zoomName = zoomName;
    }

    public String getSchoolAreaId() {
        return schoolAreaId;
    }

    public void setSchoolAreaId(String schoolAreaId) {
        this.schoolAreaId = schoolAreaId;
    }
}
