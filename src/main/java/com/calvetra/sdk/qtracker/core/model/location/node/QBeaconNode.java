/*
 * Adds a beacon to the QNode fields; QNode.convert builds it for the "BEACON" type name, and its
 * Parcel form is the QNode fields followed by the beacon.
 */
package com.calvetra.sdk.qtracker.core.model.location.node;

import android.os.Parcel;

import com.calvetra.sdk.qtracker.core.model.location.QBeacon;
import com.calvetra.sdk.qtracker.data.model.response.NodeResponse;

/**
 * A node where a beacon is placed.
 */
public class QBeaconNode extends QNode {
    private QBeacon beacon;

    protected QBeaconNode(NodeResponse response) {
        super(response);
        // QBeacon.convert dereferences the response, so a beacon node response must carry a
        // beacon.
        this.beacon = QBeacon.convert(response.getBeacon());
    }

    public QBeacon getBeacon() {
        return beacon;
    }

    protected QBeaconNode(Parcel in) {
        super(in);
        // Must come after super(in), matching writeToParcel, which writes the beacon last.
        beacon = in.readParcelable(QBeacon.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(beacon, flags);
    }

    public static final Creator<QBeaconNode> CREATOR = new Creator<QBeaconNode>() {
        @Override
        public QBeaconNode createFromParcel(Parcel in) {
            return new QBeaconNode(in);
        }

        @Override
        public QBeaconNode[] newArray(int size) {
            return new QBeaconNode[size];
        }
    };
}
