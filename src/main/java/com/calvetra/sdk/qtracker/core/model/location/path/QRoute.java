/*
 * Builds a route between two node numbers from a RouteResponse. It records whether any path came
 * back, converts each path and groups the results into per-floor-plan segments, ordered by when
 * each floor plan is first met. For each path, the source's floor plan gets a segment, created on
 * first sight and starting at that source, and the path is added to it. The destination's floor
 * plan also gets a segment, started at the destination, if it is new. A final pass gives each
 * segment lacking an end its start node and copies the segments into the route. Any
 * NullPointerException during conversion yields null instead of a route.
 */
package com.calvetra.sdk.qtracker.core.model.location.path;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvetra.sdk.qtracker.core.model.location.node.QNode;
import com.calvetra.sdk.qtracker.data.model.response.PathResponse;
import com.calvetra.sdk.qtracker.data.model.response.RouteResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QRoute implements Parcelable {
    /**
     * Node numbers of the route's ends; convert compares toNodeNumber with each destination's node
     * number to find where the route finishes.
     */
    private int fromNodeNumber;
    private int toNodeNumber;

    private QRouteResult result;
    private List<QPath> paths = new ArrayList<>();
    private List<QPathSegment> pathSegments = new ArrayList<>();
    private double totalDistance;


    public QRoute(int fromNodeNumber, int toNodeNumber) {
        this.fromNodeNumber = fromNodeNumber;
        this.toNodeNumber = toNodeNumber;
    }

    public int getFromNodeNumber() {
        return fromNodeNumber;
    }

    public int getToNodeNumber() {
        return toNodeNumber;
    }

    public QRouteResult getResult() {
        return result;
    }

    public void setResult(QRouteResult result) {
        this.result = result;
    }

    public List<QPath> getPaths() {
        return paths;
    }

    public void setPaths(List<QPath> paths) {
        this.paths = paths;
    }

    public List<QPathSegment> getPathSegments() {
        return pathSegments;
    }

    public void setPathSegments(List<QPathSegment> pathSegments) {
        this.pathSegments = pathSegments;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public static QRoute convert(int fromNodeNumber, int toNodeNumber, RouteResponse routeResponse) {
        try {
            QRoute route = new QRoute(fromNodeNumber, toNodeNumber);

            // EXIST is decided from the raw response count before conversion, so a route whose
            // every path fails to convert is still EXIST with empty paths and segments.
            if (routeResponse.getPaths().size() > 0) {
                route.setResult(QRouteResult.EXIST);
            } else {
                route.setResult(QRouteResult.NOT_FOUND);
            }

            List<PathResponse> pathResponses = routeResponse.getPaths();
            route.getPaths().clear();
            route.getPathSegments().clear();

            // floorPlanIds keeps first-seen order, which becomes segment order; the map finds a
            // segment by floor plan id, and segmentIndex is the next index to hand out.
            List<String> floorPlanIds = new ArrayList<>();
            Map<String, QPathSegment> pathSegmentMap = new HashMap<>();
            int segmentIndex = 0;

            // 獲取segment的index（包含floorPlanId）
            for (PathResponse pathResponse : pathResponses) {
                QPath path = QPath.convert(pathResponse);
                if (path == null)
                    continue;

                route.getPaths().add(path);
                QNode sourceNode = path.getSourceNode();
                QNode destinationNode = path.getDestinationNode();

                // 處理起點所在的區域
                String floorPlanId = sourceNode.getFloorPlanId();

                // A floor plan seen first as a source opens a segment starting at this source. For
                // example, paths A(F1→F1), B(F1→F2) and C(F2→F2) give F1 index 0 starting at A's
                // source. F2 gets index 1, opened at B's destination.
                if (!floorPlanIds.contains(floorPlanId)) {
                    floorPlanIds.add(floorPlanId);
                    QPathSegment segment = new QPathSegment(segmentIndex, floorPlanId);
                    segment.setStartNode(sourceNode);
                    pathSegmentMap.put(floorPlanId, segment);
                    segmentIndex++;
                }
                QPathSegment segment = pathSegmentMap.get(floorPlanId);
                if (segment != null) {
                    // A path leaving this floor plan marks its source as the segment's exit; a
                    // later crossing path from the same floor plan overwrites it, so the last
                    // crossing wins.
                    if (!sourceNode.getFloorPlanId().equals(destinationNode.getFloorPlanId())) {
                        // 若起點和終點區域不相同，將sourceNode加入該區域End node
                        segment.setEndNode(sourceNode);
                    }
                    // Checked after the crossing test, so when the target is reached by a path
                    // that also changes floor plan, the target node, not the source, ends this
                    // segment.
                    if (destinationNode.getNodeNumber() == toNodeNumber) {
                        // 若終點剛好落在該區域，加入end node
                        segment.setEndNode(destinationNode);
                    }
                    // 加入segment path 並 update segment distance
                    segment.addpath(path);
                    pathSegmentMap.put(floorPlanId, segment);
                }


                // 處理終點所在的區域
                floorPlanId = destinationNode.getFloorPlanId();

                // A floor plan reached only as a destination still gets a segment, starting at the
                // node where it is entered; its own paths join it when a later path starts there.
                if (!floorPlanIds.contains(floorPlanId)) {
                    floorPlanIds.add(floorPlanId);
                    QPathSegment destinationSegment = new QPathSegment(segmentIndex, floorPlanId);
                    destinationSegment.setStartNode(destinationNode);
                    pathSegmentMap.put(floorPlanId, destinationSegment);
                    segmentIndex++;
                }
            }

            for (String floorPlanId : floorPlanIds) {
                QPathSegment segment = pathSegmentMap.get(floorPlanId);
                if (segment == null)
                    continue;
                // Segments never given an end end where they start. Examples are one holding only
                // same-floor paths that do not reach the target, or one opened only as a
                // destination.
                if (segment.getStartNode() != null && segment.getEndNode() == null) {
                    // 起點在該區域終點不在，將end node設定和start node一樣
                    segment.setEndNode(segment.getStartNode());
                }
                pathSegmentMap.put(floorPlanId, segment);

                route.getPathSegments().add(segment);
            }

            // Taken from the response rather than summed from converted paths, so it can differ
            // from the segment distances when paths were skipped.
            route.setTotalDistance(routeResponse.getTotalDistance());
            return route;
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in writeToParcel's order; result is restored by enum name.
     */
    protected QRoute(Parcel in) {
        fromNodeNumber = in.readInt();
        toNodeNumber = in.readInt();
        result = QRouteResult.valueOf(in.readString());
        paths = in.createTypedArrayList(QPath.CREATOR);
        pathSegments = in.createTypedArrayList(QPathSegment.CREATOR);
        totalDistance = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fromNodeNumber);
        dest.writeInt(toNodeNumber);
        // Needs result to be set: convert always sets it, the public constructor does not.
        dest.writeString(result.name());
        dest.writeTypedList(paths);
        dest.writeTypedList(pathSegments);
        dest.writeDouble(totalDistance);
    }

    public static final Creator<QRoute> CREATOR = new Creator<QRoute>() {
        @Override
        public QRoute createFromParcel(Parcel in) {
            return new QRoute(in);
        }

        @Override
        public QRoute[] newArray(int size) {
            return new QRoute[size];
        }
    };
}
