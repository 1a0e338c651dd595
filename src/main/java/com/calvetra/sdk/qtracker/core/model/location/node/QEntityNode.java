/*
 * Extends a walkable node with a POI; QNode.convert builds it for the "ENTITY" type name, and its
 * Parcel form is the walkable node fields followed by the POI.
 */
package com.calvetra.sdk.qtracker.core.model.location.node;

import android.os.Parcel;

import com.calvetra.sdk.qtracker.core.model.location.QPoi;
import com.calvetra.sdk.qtracker.data.model.response.NodeResponse;

/**
 * A walkable node that carries a POI.
 */
public class QEntityNode extends QWalkableNode {
    private QPoi poi;

    protected QEntityNode(NodeResponse response) {
        super(response);
        // QPoi.convert dereferences the response, so an entity node response must carry a POI.
        this.poi = QPoi.convert(response.getPoi());
    }

    public QPoi getPoi() {
        return poi;
    }

    protected QEntityNode(Parcel in) {
        super(in);
        // Read after the walkable fields, matching the write order below.
        poi = in.readParcelable(QPoi.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(poi, flags);
    }

    public static final Creator<QEntityNode> CREATOR = new Creator<QEntityNode>() {
        @Override
        public QEntityNode createFromParcel(Parcel in) {
            return new QEntityNode(in);
        }

        @Override
        public QEntityNode[] newArray(int size) {
            return new QEntityNode[size];
        }
    };
}
