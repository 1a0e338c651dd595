/*
 * Turns a route's paths into a list of readable step messages. The first path gets a compass-style
 * start direction. Each later path gets a floor-change, left, right or forward message, and one
 * destination message closes the list. Geometry comes from calculateAngle, calculateDirection and
 * getAngle, while floor plans and nodes come from the shared QProjectCache. findNearByPOI attaches
 * a neighbouring entity node to each message, and mPreviousSourceNode carries the prior path's
 * source node between loop steps so each turn decision compares three consecutive points.
 */
package com.ralvatra.sdk.qtracker.ui.core.util;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.ralvatra.sdk.qtracker.ui.local.model.QRouteMessage;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QWalkableNode;
import com.calvetra.sdk.qtracker.core.model.location.path.QPath;
import com.calvetra.sdk.qtracker.core.model.location.path.QPathType;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.calvetra.sdk.qtracker.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to generate Direction/Message of a Route i.e: turn left in 50m.
 */

public class QRouteMessageGenerator {
    public static final String TAG = "QRouteMessageGenerator";

    /**
     * Read once when the generator is built, so QProjectCache.create must already have run; a
     * later create replaces the singleton, but this field keeps the old instance, or null.
     */
    QProjectCache projectCache = QProjectCache.getInstance();

    // degree of angle, at most 120 degree means the need to turn
    public static final double THRESHOLD_ANGLE = 120;

    private final String[] mStringArrayDirection;
    private final String mStringRouteMessageStart;
    private final String mStringRouteMessageTurnLeft;
    private final String mStringRouteMessageTurnRight;
    private final String mStringRouteMessageTurnGoForward;
    private final String mStringRouteMessageDestination;
    private final String mStringRouteMessageChangeFloor;
    private final String mStringRouteMessageChangeFloorByUpStairs;
    private final String mStringRouteMessageChangeFloorByDownStairs;
    private final String mStringRouteMessageChangeFloorByLift;
    private final String mStringRouteMessageChangeFloorByEscalator;

    /**
     * Source node of the previous path within the loop; it is set at the end of each iteration, so
     * from the second path on it is the point the walker came from.
     */
    private QNode mPreviousSourceNode;

    /**
     * Loads each localized message once. The start and change-floor strings are used as format
     * patterns taking one argument (a direction word or a transport phrase), and the direction
     * array is indexed 0 to 7, so it needs at least eight entries.
     */
    public QRouteMessageGenerator(Context context) {
        mStringArrayDirection = context.getResources().getStringArray(R.array.direction);
        mStringRouteMessageStart = context.getResources().getString(R.string.routeDetails_routeMessage_start);
        mStringRouteMessageTurnLeft = context.getResources().getString(R.string.routeDetails_routeMessage_turnLeft);
        mStringRouteMessageTurnRight = context.getResources().getString(R.string.routeDetails_routeMessage_turnRight);
        mStringRouteMessageTurnGoForward = context.getResources().getString(R.string.routeDetails_routeMessage_goForward);
        mStringRouteMessageDestination = context.getResources().getString(R.string.routeDetails_routeMessage_destination);
        mStringRouteMessageChangeFloor = context.getResources().getString(R.string.routeDetails_routeMessage_changeFloor);
        mStringRouteMessageChangeFloorByUpStairs = context.getResources().getString(R.string.routeDetails_routeMessage_changeFloor_upstairs);
        mStringRouteMessageChangeFloorByDownStairs = context.getResources().getString(R.string.routeDetails_routeMessage_changeFloor_downstairs);
        mStringRouteMessageChangeFloorByLift = context.getResources().getString(R.string.routeDetails_routeMessage_changeFloor_lift);
        mStringRouteMessageChangeFloorByEscalator = context.getResources().getString(R.string.routeDetails_routeMessage_changeFloor_escalator);
    }

    /**
     * Produces one message per path plus a final destination message, so three paths yield four
     * messages and an empty route yields an empty list. Each path message gets the path distance
     * truncated to a whole number (12.9 becomes 12) and the source node's floor plan id.
     */
    public List<QRouteMessage> obtainRouteMessage(QRoute route) {
        List<QRouteMessage> messages = new ArrayList<>();

        for (int i = 0; i < route.getPaths().size(); i++) {
            QPath path = route.getPaths().get(i);
            QNode sourceNode = path.getSourceNode();
            QNode destinationNode = path.getDestinationNode();
            QRouteMessage routeMessage = new QRouteMessage();
            routeMessage.setDistance((int) path.getDistance());
            routeMessage.setFloorPlanId(path.getSourceNode().getFloorPlanId());

            if (i == 0) {

                // The floor plan's north value rotates the segment's angle before a direction word
                // is picked. Example: source (0,0) to destination (0,10) gives getAngle 90, plus
                // 90 is 180; with north 0 that is sector 180 / 45 = 4.
                double north = projectCache.getFloorPlan(sourceNode.getFloorPlanId()).getNorth();
                float angle = getAngle(new PointF(sourceNode.getX(), sourceNode.getY()), new PointF(destinationNode.getX(), destinationNode.getY())) + 90 - (float) north;
                // Picks a 45 degree sector: with an angle of 100, 100 / 45 = 2.22 rounds to index
                // 2; with 350, 7.78 rounds to 8 and % 8 wraps it to 0. The angle is first brought
                // into 0 to 360, so -100 counts as 260 and gives index 6.
                String directionText = mStringArrayDirection[(int) Math.round((((angle % 360) + 360) % 360) / 45.0) % 8];
                routeMessage.setMessage(String.format(mStringRouteMessageStart, directionText));

            } else {
                // Different floor plan ids on the two ends mean the path itself crosses floors, so
                // no turn is computed for it.
                if (!sourceNode.getFloorPlanId().equals(destinationNode.getFloorPlanId())) {
                    // floor planId is not equal, meaning it needs to change floor

                    // find the type of vertical transport to change floor:
                    String verticalTransport;

                    // Path type takes precedence. Only for other types are the floor plans'
                    // relative height levels compared: a lower source chooses up stairs, and an
                    // equal or higher one chooses down stairs.
                    if (path.getType() == QPathType.ESCALATOR) {
                        verticalTransport = mStringRouteMessageChangeFloorByEscalator;

                    } else if (path.getType() == QPathType.LIFT) {
                        verticalTransport = mStringRouteMessageChangeFloorByLift;

                    } else if (projectCache.getFloorPlan(sourceNode.getFloorPlanId()).getRelativeHeightLevel() < projectCache.getFloorPlan(destinationNode.getFloorPlanId()).getRelativeHeightLevel()) {
                        verticalTransport = mStringRouteMessageChangeFloorByUpStairs;

                    } else {
                        verticalTransport = mStringRouteMessageChangeFloorByDownStairs;
                    }

                    routeMessage.setMessage(String.format(mStringRouteMessageChangeFloor, (verticalTransport)));

                } else if (calculateAngle(mPreviousSourceNode, sourceNode, destinationNode) <= THRESHOLD_ANGLE && calculateDirection(mPreviousSourceNode, sourceNode, destinationNode) < 0) {
                    // turn left
                    routeMessage.setMessage(mStringRouteMessageTurnLeft);

                } else if (calculateAngle(mPreviousSourceNode, sourceNode, destinationNode) <= THRESHOLD_ANGLE && calculateDirection(mPreviousSourceNode, sourceNode, destinationNode) > 0) {
                    // turn right
                    routeMessage.setMessage(mStringRouteMessageTurnRight);
                } else {
                    // go forward
                    routeMessage.setMessage(mStringRouteMessageTurnGoForward);
                }
            }

            // search nearby location to be attached on the current node:
            QEntityNode qEntityNode = findNearByPOI(sourceNode);
            // The nearby entity is optional; when none is found, the message is left without one.
            if (qEntityNode != null) {
                routeMessage.setNearbyEntityNode(qEntityNode);
            }

            messages.add(routeMessage);

            // After the last path, appends a separate destination message carrying only the text
            // and the destination node's nearby entity, with no distance or floor plan id.
            if (route.getPaths().size() == i + 1) {
                // the final destination:
                routeMessage = new QRouteMessage();
                routeMessage.setMessage(mStringRouteMessageDestination);

                // search nearby location to be attached on the current node:
                QEntityNode destinationEntityNode = findNearByPOI(destinationNode);
                if (destinationEntityNode != null) {
                    routeMessage.setNearbyEntityNode(destinationEntityNode);
                }

                messages.add(routeMessage);
            }

            // Must run after the message is built, since the turn test for the next path reads
            // this as its origin.
            mPreviousSourceNode = sourceNode;
        }
        return messages;
    }

    /**
     * Returns the angle at pivotNode between the legs to originNode and angleNode, in degrees from
     * 0 to 180, using the law of cosines on squared lengths. Example: origin (0,0), pivot (10,0)
     * and angle (10,10) give 100, 100 and 200, so cosA = 0 / 200 = 0 and the result is 90. With
     * angle (20,0) the third value is 400, cosA = -1 and the result is 180.
     */
    private double calculateAngle(QNode originNode, QNode pivotNode, QNode angleNode) {
        PointF origin = new PointF(originNode.getX(), originNode.getY());
        PointF pivot = new PointF(pivotNode.getX(), pivotNode.getY());
        PointF angle = new PointF(angleNode.getX(), angleNode.getY());

        // calculate the squared euclidian distances between the points:
        double originToPivot = Math.pow(pivot.x - origin.x, 2) + Math.pow(pivot.y - origin.y, 2);
        double angleToPivot = Math.pow(pivot.x - angle.x, 2) + Math.pow(pivot.y - angle.y, 2);
        double originToAngle = Math.pow(angle.x - origin.x, 2) + Math.pow(angle.y - origin.y, 2);

        // Cosine law:
        double cosA = (originToPivot + angleToPivot - originToAngle) / (Math.sqrt(4 * originToPivot * angleToPivot));

        return Math.toDegrees(Math.acos(cosA));
    }

    /**
     * Cross product of pivot minus origin and angle minus origin. Its sign says on which side of
     * the incoming leg the next point lies: negative gives the left message, positive the right,
     * and zero falls through to forward. Example: origin (0,0), pivot (10,0) and angle (10,10)
     * give 10·10 − 0·10 = 100, the right branch.
     */
    private double calculateDirection(QNode originNode, QNode pivotNode, QNode angleNode) {
        return ((pivotNode.getX() - originNode.getX()) * (angleNode.getY() - originNode.getY()) - (pivotNode.getY() - originNode.getY()) * (angleNode.getX() - originNode.getX()));
    }

    /**
     * Direction of the vector from a to b in degrees, shifted from atan2's −180..180 range into
     * 0..360; for example, (0,0) to (0,−10) gives −90, returned as 270.
     */
    private float getAngle(PointF a, PointF b) {
        float angle = (float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
        if (angle < 0)
            angle += 360;
        return angle;
    }

    /**
     * Only walkable nodes are searched. The first connected id that resolves in the cache to an
     * entity node wins, in the order getConnectedWalkableNodeIds returns them, and any other case
     * logs and returns null.
     */
    private QEntityNode findNearByPOI(QNode qNode) {

        if (qNode instanceof QWalkableNode) {
            QWalkableNode qWalkableNode = (QWalkableNode) qNode;
            for (String nodeId : qWalkableNode.getConnectedWalkableNodeIds()) {
                QNode connectedNode = projectCache.getNode(nodeId);
                if (connectedNode instanceof QEntityNode) {
                    return (QEntityNode) connectedNode;
                }
            }
        }
        Log.d(TAG, "POI not found");
        return null;
    }
}
