package com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.components;

import android.graphics.PointF;

import com.calvetra.sdk.qtracker.core.model.location.node.QNode;

/**
 * A view that a map layer places at a node's position on the map.
 */
public interface IQNodeView {
    /**
     * QNodeMapLayer lets only shown views be tapped.
     */
    boolean isShown();

    /**
     * @return Node corresponding with this view
     */
    QNode getNode();

    /**
     * @param viewPoint current node view point on map
     * @param bitmapScale current map zoom in QTracker zoom units
     */
    void updateNodeLocation(PointF viewPoint, double bitmapScale);

    void select();

    void unselect();
}
