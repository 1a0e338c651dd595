/*
 * Computes the straight-line Euclidean distance between two nodes or two points, from their x and
 * y coordinates alone.
 */
package com.ralvatra.sdk.qtracker.ui.core.util;

import android.graphics.PointF;

import com.calvetra.sdk.qtracker.core.model.location.node.QNode;

public class QRouteUtils {

    public static double getNodeDisplacement(QNode a, QNode b) {
        return getDisplacement(new PointF(a.getX(), a.getY()), new PointF(b.getX(), b.getY()));
    }

    /**
     * For example, (0,0) and (3,4) give sqrt(9 + 16) = 5.
     */
    public static double getDisplacement(PointF a, PointF b) {
        return Math.sqrt( Math.pow( Math.abs(a.x-b.x), 2)+ Math.pow(Math.abs(a.y-b.y), 2));
    }
}
