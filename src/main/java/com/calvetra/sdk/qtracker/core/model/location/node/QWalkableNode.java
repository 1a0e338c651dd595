/*
 * Adds the ids of linked walkable nodes to the QNode fields; QNode.convert builds it for any type
 * name other than "ENTITY" and "BEACON", and QEntityNode extends it.
 */
package com.calvetra.sdk.qtracker.core.model.location.node;

import android.os.Parcel;

import com.calvetra.sdk.qtracker.data.model.response.NodeResponse;

import java.util.List;

/**
 * A node of the walkable graph, linked to its neighbours by id.
 */
public class QWalkableNode extends QNode {
    private List<String> connectedWalkableNodeIds;

    protected QWalkableNode(NodeResponse response) {
        super(response);
        // Stored as the response list itself, not copied.
        this.connectedWalkableNodeIds = response.getConnectedWalkableNodeIds();
    }

    public List<String> getConnectedWalkableNodeIds() {
        return connectedWalkableNodeIds;
    }

    protected QWalkableNode(Parcel in) {
        super(in);
        // A null list written by writeStringList reads back as null here.
        connectedWalkableNodeIds = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the QNode fields; QEntityNode writes its POI after this.
        super.writeToParcel(dest, flags);
        dest.writeStringList(connectedWalkableNodeIds);
    }

    public static final Creator<QWalkableNode> CREATOR = new Creator<QWalkableNode>() {
        @Override
        public QWalkableNode createFromParcel(Parcel in) {
            return new QWalkableNode(in);
        }

        @Override
        public QWalkableNode[] newArray(int size) {
            return new QWalkableNode[size];
        }
    };
}
