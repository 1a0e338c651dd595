/*
 * Turns server path responses into a parcelable model of one directed edge between two nodes,
 * carrying its distance and a type of escalator, lift, stair or normal. The list convert passes
 * each response to the single-item convert. That method builds both end nodes through
 * QNode.convert, stamps the path's project id onto them and maps the type name string onto
 * QPathType. Any null met along the way makes it return null, and the list convert drops such
 * items. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.calvetra.sdk.qtracker.core.model.location.path;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvetra.sdk.qtracker.core.model.location.node.QNode;
import com.calvetra.sdk.qtracker.data.model.response.PathResponse;

import java.util.ArrayList;
import java.util.List;

public class QPath implements Parcelable {
    /**
     * Names are matched exactly and case-sensitively against the response's path type name in
     * convert.
     */
    private static final String PATH_ESCALATOR_NAME = "ESCALATOR";
    private static final String PATH_NORMAL_NAME = "NORMAL";
    private static final String PATH_LIFT_NAME = "LIFT";
    private static final String PATH_STAIR_NAME = "STAIR";

    private String id;
    private String projectId;
    private QNode sourceNode;
    private QNode destinationNode;
    private double distance;
    private QPathType type;

    public QPath(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public QNode getSourceNode() {
        return sourceNode;
    }

    public void setSourceNode(QNode sourceNode) {
        this.sourceNode = sourceNode;
    }

    public QNode getDestinationNode() {
        return destinationNode;
    }

    public void setDestinationNode(QNode destinationNode) {
        this.destinationNode = destinationNode;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public QPathType getType() {
        return type;
    }

    public void setType(QPathType type) {
        this.type = type;
    }

    /**
     * pathResponses must not be null, since it is iterated directly; output keeps input order
     * minus rejects, so three responses where the second lacks its path yield a two-item list.
     */
    public static List<QPath> convert(List<PathResponse> pathResponses) {
        List<QPath> paths = new ArrayList<>();
        for (PathResponse pathResponse : pathResponses) {
            QPath path = QPath.convert(pathResponse);
            if(path != null) {
                paths.add(path);
            }
        }

        return paths;
    }

    public static QPath convert(PathResponse pathResponse) {
        try {
            // A null anywhere in this chain throws NullPointerException, which is caught below so
            // the path is rejected rather than returned half built. That includes a missing path,
            // source or destination, or a null node from QNode.convert.
            QPath path = new QPath(pathResponse.getPath().getId());
            path.setProjectId(pathResponse.getPath().getProjectId());
            QNode sourceNode = QNode.convert(pathResponse.getPath().getSource());
            // Both end nodes take the path's project id so they carry the same project as the path
            // itself.
            sourceNode.setProjectId(pathResponse.getPath().getProjectId());
            path.setSourceNode(sourceNode);
            QNode destinationNode = QNode.convert(pathResponse.getPath().getDestination());
            destinationNode.setProjectId(pathResponse.getPath().getProjectId());
            path.setDestinationNode(destinationNode);
            path.setDistance(pathResponse.getDistance());

            // A null type name or any value not listed here, including NORMAL, falls through to
            // QPathType.NORMAL.
            if (PATH_ESCALATOR_NAME.equals(pathResponse.getPath().getPathTypeName())) {
                path.setType(QPathType.ESCALATOR);
            } else if (PATH_LIFT_NAME.equals(pathResponse.getPath().getPathTypeName())) {
                path.setType(QPathType.LIFT);
            } else if (PATH_STAIR_NAME.equals(pathResponse.getPath().getPathTypeName())) {
                path.setType(QPathType.STAIR);
            } else {
                path.setType(QPathType.NORMAL);
            }

            return path;
        }catch(NullPointerException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; type comes back through valueOf
     * on its enum name, so the written name must still be a QPathType constant.
     */
    protected QPath(Parcel in) {
        id = in.readString();
        projectId = in.readString();
        sourceNode = in.readParcelable(QNode.class.getClassLoader());
        destinationNode = in.readParcelable(QNode.class.getClassLoader());
        distance = in.readDouble();
        type = QPathType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(projectId);
        dest.writeParcelable(sourceNode, flags);
        dest.writeParcelable(destinationNode, flags);
        dest.writeDouble(distance);
        // Needs a non-null type: convert always sets one, while the id-only constructor leaves it
        // null until setType is called.
        dest.writeString(type.name());
    }

    public static final Creator<QPath> CREATOR = new Creator<QPath>() {
        @Override
        public QPath createFromParcel(Parcel in) {
            return new QPath(in);
        }

        @Override
        public QPath[] newArray(int size) {
            return new QPath[size];
        }
    };
}
