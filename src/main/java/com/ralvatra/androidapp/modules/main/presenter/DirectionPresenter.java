/*
 * Presenter for the directions screen. It asks the SDK data manager for a route between two
 * walkable nodes, builds path-segment bitmaps for that route, and reports the outcome to the view
 * through updateRoute. Each request stamps latestGeneratePathSegmentBitmapsId with the current
 * time. The route-loading callback and the bitmap-generator callbacks compare their own id with
 * that field, so only the newest request can update the view. The presenter also builds display
 * titles for nodes and snaps a tapped point to the nearest walkable node on a floor plan; both
 * read AppCache.
 */
package com.ralvatra.androidapp.modules.main.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.util.ContextUtils;
import com.ralvatra.androidapp.local.model.DetailSchoolArea;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.contract.DirectionContract;
import com.ralvatra.sdk.qtracker.ui.core.base.QCommonPresenter;
import com.ralvatra.sdk.qtracker.ui.core.util.QPathSegmentBitmapGenerator;
import com.ralvatra.sdk.qtracker.ui.core.util.QRouteUtils;
import com.ralvatra.sdk.qtracker.ui.core.util.QTrackerUtils;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;
import com.ralvatra.sdk.qtracker.ui.local.model.QPoiInfo;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QWalkableNode;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.calvetra.sdk.qtracker.data.listener.QDataCallback;

import java.util.List;

public class DirectionPresenter extends QCommonPresenter<DirectionContract.View> implements DirectionContract.Presenter
        , QPathSegmentBitmapGenerator.PathSegmentBitmapGeneratorListener {

    private static final String TAG = DirectionPresenter.class.getSimpleName();

    private Context context;
    /**
     * Time of the latest route request. Each request passes its own time to the bitmap generator
     * as its id, and results of older requests are dropped.
     */
    private volatile long latestGeneratePathSegmentBitmapsId;
    /**
     * Built with the no-argument Handler constructor inside onSuccess, so the generator runs on
     * the Looper of the thread that delivers onSuccess. That thread must therefore have a Looper.
     */
    private Handler pathSegmentBitmapGeneratorHandler;

    public DirectionPresenter(Context context) {
        this.context = context;
    }

    @Override
    public boolean getRoute(QWalkableNode fromQWalkableNode, QWalkableNode toQWalkableNode) {
        // When either node is null, no request is made, the view is not touched and false is
        // returned.
        if (fromQWalkableNode != null && toQWalkableNode != null) {
            // The field records that this is now the newest request. The local copy is what the
            // callbacks capture as this request's id.
            final long requestId = latestGeneratePathSegmentBitmapsId = System.currentTimeMillis();
            QTrackerCache.selectedInstance.obtainDataManager(context).loadRoute(fromQWalkableNode.getNodeNumber()
                    , toQWalkableNode.getNodeNumber(), new QDataCallback<QRoute>() {
                        @Override
                        public void onSuccess(QRoute qRoute) {
                            /* generate path segment bitmaps */
                            QPathSegmentBitmapGenerator qPathSegmentBitmapGenerator = new QPathSegmentBitmapGenerator(context
                                    , requestId
                                    , ContextUtils.getMetaData(context, "BUILDING_ID")
                                    , qRoute
                                    , DirectionPresenter.this);

                            /* execute */
                            pathSegmentBitmapGeneratorHandler = new Handler();
                            // The generator runs later as a Runnable on the handler's thread. It
                            // reports back only through onPathSegmentBitmapGenerationSuccess or
                            // onPathSegmentBitmapGenerationFail, tagged with requestId.
                            pathSegmentBitmapGeneratorHandler.post(qPathSegmentBitmapGenerator);
                        }

                        @Override
                        public void onError(int error) {
                            // A load error from a request that has since been superseded is
                            // dropped, so it cannot overwrite a newer route.
                            if (requestId == latestGeneratePathSegmentBitmapsId) mView.updateRoute(false, null, null);
                        }
                    });
            return true;
        }
        return false;
    }

    @Override
    public String getNodeTitle(QWalkableNode qWalkableNode) {
        // There are three cases: null gives the placeholder string, an entity node gives its POI
        // name, and any other walkable node is described by its coordinates.
        if (qWalkableNode == null) {
            return context.getResources().getString(R.string.directions_placeholder);
        } else if (qWalkableNode instanceof QEntityNode) {
            return new QPoiInfo((QEntityNode) qWalkableNode).getName();
        } else {
            String qWalkableNodeFloorPlanId = qWalkableNode.getFloorPlanId();
            // The first school area whose related floor plan matches the node's floor plan wins.
            // The title is then its zone legend followed by the coordinates in parentheses.
            for (DetailSchoolArea detailSchoolArea : AppCache.getInstance().getDetailSchoolArea()) {
                if (detailSchoolArea.getRelatedFloorPlanId().equals(qWalkableNodeFloorPlanId)) {
                    return detailSchoolArea.getSchoolArea().getZoneLegend() + " (" +
                            qWalkableNode.getX() + ", " + qWalkableNode.getY() + ")";
                }
            }
            // When no school area matches, only "x, y" is returned.
            return qWalkableNode.getX() + ", " + qWalkableNode.getY();
        }
    }

    /**
     * Scans every node of the building, keeping only walkable nodes on the requested floor plan,
     * and returns the one nearest the point by QRouteUtils.getDisplacement. On equal distances the
     * earliest node is kept, and null comes back when the floor has no walkable node.
     */
    @Override
    public QWalkableNode getNodeFromCoordinate(String floorPlanId, PointF pointF) {
        String buildingId = ContextUtils.getMetaData(context, "BUILDING_ID");
        QWalkableNode minDistanceQWalkableNode = null;
        double minDistance = -1;
        for (QNode qNode : AppCache.getInstance().getProjectCache().getBuildingDetail(buildingId).getNodeList()) {
            if (qNode instanceof QWalkableNode && qNode.getFloorPlanId().equals(floorPlanId)) {
                PointF qWalkableNodePointF = new PointF(qNode.getX(), qNode.getY());
                double distance = QRouteUtils.getDisplacement(pointF, qWalkableNodePointF);
                if (minDistanceQWalkableNode == null || distance < minDistance) {
                    minDistance = distance;
                    minDistanceQWalkableNode = (QWalkableNode) qNode;
                }
            }
        }
        return minDistanceQWalkableNode;
    }

    @Override
    public int getEstimatedMinuteFromDistance(double distance) {
        return QTrackerUtils.getEstimatedMinuteFromDistance(distance);
    }

    @Override
    public void onPathSegmentBitmapGenerationSuccess(long id, QRoute qRoute, List<Bitmap> bitmaps) {
        // Bitmaps from a superseded request are discarded, so the view only shows the latest
        // route.
        if (id == latestGeneratePathSegmentBitmapsId) mView.updateRoute(true, qRoute, bitmaps);
    }

    @Override
    public void onPathSegmentBitmapGenerationFail(long id) {
        if (id == latestGeneratePathSegmentBitmapsId) mView.updateRoute(false, null, null);
    }
}
