/*
 * Base of every node kind: it copies the position and owning ids from a NodeResponse, and convert
 * picks the subclass from the response's type name. Parcelling is layered: this class writes and
 * reads its seven fields first, and each subclass calls super before adding its own, so the read
 * and write orders must match at every level.
 */
package com.calvetra.sdk.qtracker.core.model.location.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvetra.sdk.qtracker.data.model.response.NodeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A point on a floor plan; x and y are pixels of the floor-plan image. Each concrete subclass
 * declares its own CREATOR and writes its fields after the ones written here.
 */
public abstract class QNode implements Parcelable {
    /**
     * Compared case-sensitively against the response's type name.
     */
    private static final String NODE_ENTITY_NAME = "ENTITY";
    private static final String NODE_BEACON_NAME = "BEACON";

    private String id;
    private int nodeNumber;
    private float x;
    private float y;
    private String floorPlanId;
    private String buildingId;
    private String projectId;

    /**
     * Copies the response fields as they are; no id is checked for null.
     */
    protected QNode(NodeResponse response) {
        this.id = response.getId();
        this.nodeNumber = response.getNodeNumber();
        this.x = response.getX();
        this.y = response.getY();
        this.floorPlanId = response.getFloorPlanId();
        this.buildingId = response.getBuildingId();
        this.projectId = response.getProjectId();
    }

    public String getId() {
        return id;
    }

    public int getNodeNumber() {
        return nodeNumber;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getFloorPlanId() {
        return floorPlanId;
    }

    /**
     * The only setter; every other field is fixed when the node is built.
     */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * One node per response, in the same order.
     */
    public static List<QNode> convert(List<NodeResponse> list) {
        List<QNode> nodes = new ArrayList<>();
        for (NodeResponse response : list) {
            nodes.add(convert(response));
        }
        return nodes;
    }

    /**
     * "ENTITY" gives a QEntityNode, "BEACON" a QBeaconNode, any other type name a QWalkableNode.
     * A null response throws NullPointerException.
     */
    public static QNode convert(NodeResponse response) {
        // The constant is on the left, so a null type name falls through to QWalkableNode;
        // "entity" in lower case does too.
        if (NODE_ENTITY_NAME.equals(response.getNodeTypeName())) {
            return new QEntityNode(response);
        } else if (NODE_BEACON_NAME.equals(response.getNodeTypeName())) {
            return new QBeaconNode(response);
        }
        return new QWalkableNode(response);
    }

    @Override
    public String toString() {
        // Uses the runtime class name, e.g. QBeaconNode{id='n1', nodeNumber=3, ...}, and prints no
        // subclass fields.
        return getClass().getSimpleName() + "{" +
                "id='" + id + '\'' +
                ", nodeNumber=" + nodeNumber +
                ", x=" + x +
                ", y=" + y +
                ", floorPlanId='" + floorPlanId + '\'' +
                ", buildingId='" + buildingId + '\'' +
                ", projectId='" + projectId + '\'' +
                '}';
    }

    /**
     * Subclasses inherit this 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order matches writeToParcel: id, nodeNumber, x, y, floorPlanId, buildingId, projectId.
     */
    protected QNode(Parcel in) {
        id = in.readString();
        nodeNumber = in.readInt();
        x = in.readFloat();
        y = in.readFloat();
        floorPlanId = in.readString();
        buildingId = in.readString();
        projectId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses append after these, so inserting a field here shifts what every subclass
        // reads.
        dest.writeString(id);
        dest.writeInt(nodeNumber);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeString(floorPlanId);
        dest.writeString(buildingId);
        dest.writeString(projectId);
    }
}
