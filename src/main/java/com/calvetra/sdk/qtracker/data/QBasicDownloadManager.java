/*
 * Each download method asks the service for raw responses with the stored token and, on success,
 * converts them into model objects for a QDataCallback. The private Relay base turns both service
 * failure callbacks into onError. Building details chain two requests, and routes add a check that
 * the reply could be converted.
 */
package com.calvetra.sdk.qtracker.data;

import com.calvetra.sdk.qtracker.core.iface.QToken;
import com.calvetra.sdk.qtracker.core.model.category.QCategory;
import com.calvetra.sdk.qtracker.core.model.location.QBuilding;
import com.calvetra.sdk.qtracker.core.model.location.QBuildingDetail;
import com.calvetra.sdk.qtracker.core.model.location.QFloorPlan;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.calvetra.sdk.qtracker.data.iface.QService;
import com.calvetra.sdk.qtracker.data.listener.QDataCallback;
import com.calvetra.sdk.qtracker.data.listener.QServiceCallback;
import com.calvetra.sdk.qtracker.data.model.response.BuildingResponse;
import com.calvetra.sdk.qtracker.data.model.response.CategoryResponse;
import com.calvetra.sdk.qtracker.data.model.response.FloorPlanResponse;
import com.calvetra.sdk.qtracker.data.model.response.NodeResponse;
import com.calvetra.sdk.qtracker.data.model.response.RouteResponse;

import java.util.List;

/**
 * Fetches data through the {@link QService} with the current token and converts it to models.
 */
public class QBasicDownloadManager {
    private QService mService;
    /**
     * token() is called when each request starts, so a token saved or removed later affects later
     * requests only; a null token is passed on as null.
     */
    private QToken mToken;

    /**
     * Passes both kinds of failure on as QDataCallback.onError: the HTTP status, or -1 for a
     * network error.
     */
    private abstract static class Relay<T, R> implements QServiceCallback<T> {
        /**
         * Each anonymous subclass uses this field in onSuccess to report its converted result.
         */
        final QDataCallback<R> callback;

        Relay(QDataCallback<R> callback) {
            this.callback = callback;
        }

        @Override
        public void onDataError(int statusCode) {
            callback.onError(statusCode);
        }

        @Override
        public void onNetworkError() {
            // The -1 code is shared with other failures: QVolleyService reports an unparsable
            // reply as onDataError(-1), and downloadRoute uses -1 for an unreadable route.
            callback.onError(-1);
        }
    }

    public QBasicDownloadManager(QService service, QToken token) {
        this.mService = service;
        this.mToken = token;
    }

    public void downloadBuildings(QDataCallback<List<QBuilding>> callback) {
        // Conversion runs inside onSuccess, on the thread the service delivers on.
        mService.getBuildings(mToken.token(), new Relay<List<BuildingResponse>, List<QBuilding>>(callback) {
            @Override
            public void onSuccess(List<BuildingResponse> data, int statusCode) {
                callback.onSuccess(QBuilding.convert(data));
            }
        });
    }

    /**
     * Floor plans first, then nodes; the detail is delivered once both have arrived.
     */
    public void downloadBuildingDetail(final String buildingId, QDataCallback<QBuildingDetail> callback) {
        mService.getFloorPlans(mToken.token(), buildingId, new Relay<List<FloorPlanResponse>, QBuildingDetail>(callback) {
            @Override
            public void onSuccess(List<FloorPlanResponse> floorPlans, int statusCode) {
                // Converted now and captured, since the node request's callback runs later.
                final List<QFloorPlan> floorPlanList = QFloorPlan.convert(floorPlans);
                // A new Relay wraps the same callback, so a node failure also ends in onError and
                // no partial detail is delivered; the token is read again for this second request.
                mService.getNodes(mToken.token(), buildingId, new Relay<List<NodeResponse>, QBuildingDetail>(callback) {
                    @Override
                    public void onSuccess(List<NodeResponse> nodes, int statusCode) {
                        callback.onSuccess(new QBuildingDetail(buildingId, floorPlanList, QNode.convert(nodes)));
                    }
                });
            }
        });
    }

    /**
     * Icons are not set here; QBasicDataManager adds them.
     */
    public void downloadCategories(QDataCallback<List<QCategory>> callback) {
        mService.getCategories(mToken.token(), new Relay<List<CategoryResponse>, List<QCategory>>(callback) {
            @Override
            public void onSuccess(List<CategoryResponse> data, int statusCode) {
                callback.onSuccess(QCategory.convert(data));
            }
        });
    }

    /**
     * A reply QRoute.convert cannot read gives onError(-1); no route is a QRoute with NOT_FOUND.
     */
    public void downloadRoute(final int fromNodeNumber, final int toNodeNumber, QDataCallback<QRoute> callback) {
        mService.getRoute(mToken.token(), fromNodeNumber, toNodeNumber, new Relay<RouteResponse, QRoute>(callback) {
            @Override
            public void onSuccess(RouteResponse data, int statusCode) {
                // The requested node numbers are passed along with the reply, not taken from it.
                QRoute route = QRoute.convert(fromNodeNumber, toNodeNumber, data);
                if (route != null) {
                    callback.onSuccess(route);
                } else {
                    callback.onError(-1);
                }
            }
        });
    }
}
