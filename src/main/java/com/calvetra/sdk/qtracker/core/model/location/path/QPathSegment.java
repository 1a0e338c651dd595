/*
 * Groups the paths of a route that start on one floor plan, together with the segment's order
 * index, its entry and exit nodes and a running distance. addpath appends a path and adds its
 * distance to the total. distance therefore equals the sum of the paths only when they arrive
 * through addpath rather than setPaths. writeToParcel and the Parcel constructor share one field
 * order.
 */
package com.calvetra.sdk.qtracker.core.model.location.path;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvetra.sdk.qtracker.core.model.location.node.QNode;

import java.util.ArrayList;
import java.util.List;

public class QPathSegment implements Parcelable {
    private int index;
    private String floorPlanId;
    private List<QPath> paths = new ArrayList<>();
    /**
     * Running total kept by addpath; setPaths and setDistance do not update each other, so
     * replacing the list leaves this value unchanged.
     */
    private double distance = 0;
    private QNode startNode;
    private QNode endNode;


    public QPathSegment(int index, String floorPlanId) {
        this.index = index;
        this.floorPlanId = floorPlanId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFloorPlanId() {
        return floorPlanId;
    }

    public void setFloorPlanId(String floorPlanId) {
        this.floorPlanId = floorPlanId;
    }

    public List<QPath> getPaths() {
        return paths;
    }

    public void setPaths(List<QPath> paths) {
        this.paths = paths;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public QNode getStartNode() {
        return startNode;
    }

    public void setStartNode(QNode startNode) {
        this.startNode = startNode;
    }

    public QNode getEndNode() {
        return endNode;
    }

    public void setEndNode(QNode endNode) {
        this.endNode = endNode;
    }

    /**
     * Appends and accumulates: paths of 3.5 and 2.0 added to a new segment give distance 5.5. The
     * path must not be null.
     */
    public void addpath(QPath path) {
        paths.add(path);
        distance += path.getDistance();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected QPathSegment(Parcel in) {
        index = in.readInt();
        floorPlanId = in.readString();
        // Rebuilt through QPath.CREATOR to match writeTypedList on the write side; each read
        // mirrors writeToParcel's order.
        paths = in.createTypedArrayList(QPath.CREATOR);
        distance = in.readDouble();
        startNode = in.readParcelable(QNode.class.getClassLoader());
        endNode = in.readParcelable(QNode.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(floorPlanId);
        dest.writeTypedList(paths);
        dest.writeDouble(distance);
        dest.writeParcelable(startNode, flags);
        dest.writeParcelable(endNode, flags);
    }

    public static final Creator<QPathSegment> CREATOR = new Creator<QPathSegment>() {
        @Override
        public QPathSegment createFromParcel(Parcel in) {
            return new QPathSegment(in);
        }

        @Override
        public QPathSegment[] newArray(int size) {
            return new QPathSegment[size];
        }
    };
}
