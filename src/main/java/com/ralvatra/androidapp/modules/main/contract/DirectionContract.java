/*
 * Contract for routing between walkable nodes: the presenter maps a floor plan coordinate to a
 * node, names nodes, requests a route and turns a distance into minutes, and the view receives the
 * route with its overlay bitmaps and a success flag.
 */
package com.ralvatra.androidapp.modules.main.contract;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.ralvatra.sdk.qtracker.ui.core.base.QBasePresenter;
import com.ralvatra.sdk.qtracker.ui.core.base.QBaseView;
import com.calvetra.sdk.qtracker.core.model.location.node.QWalkableNode;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;

import java.util.List;

public interface DirectionContract {

    interface View extends QBaseView {
        void updateRoute(boolean isSuccess, QRoute route, List<Bitmap> overlays);
    }

    interface Presenter extends QBasePresenter<View> {

        QWalkableNode getNodeFromCoordinate(String floorPlanId, PointF coordinate);

        String getNodeTitle(QWalkableNode node);

        boolean getRoute(QWalkableNode startNode, QWalkableNode endNode);

        int getEstimatedMinuteFromDistance(double distance);
    }
}
