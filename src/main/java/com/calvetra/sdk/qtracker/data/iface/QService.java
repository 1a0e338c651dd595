package com.calvetra.sdk.qtracker.data.iface;

import com.calvetra.sdk.qtracker.data.listener.QServiceCallback;
import com.calvetra.sdk.qtracker.data.model.response.BuildingResponse;
import com.calvetra.sdk.qtracker.data.model.response.CategoryResponse;
import com.calvetra.sdk.qtracker.data.model.response.FloorPlanResponse;
import com.calvetra.sdk.qtracker.data.model.response.NodeResponse;
import com.calvetra.sdk.qtracker.data.model.response.ProjectInfoResponse;
import com.calvetra.sdk.qtracker.data.model.response.RouteResponse;
import com.calvetra.sdk.qtracker.data.model.response.TokenResponse;

import java.util.List;

/**
 * Requests to the servers. token is sent as given in the Authorization header, type prefix
 * included (e.g. "bearer abc").
 */
public interface QService {
    void obtainToken(String appId, String secret, QServiceCallback<TokenResponse> callback);

    void getProjectInfo(String token, QServiceCallback<ProjectInfoResponse> callback);

    void getBuildings(String token, QServiceCallback<List<BuildingResponse>> callback);

    void getFloorPlans(String token, String buildingId, QServiceCallback<List<FloorPlanResponse>> callback);

    /**
     * Nodes of every kind on every floor of the building.
     */
    void getNodes(String token, String buildingId, QServiceCallback<List<NodeResponse>> callback);

    void getCategories(String token, QServiceCallback<List<CategoryResponse>> callback);

    void getRoute(String token, int fromNodeNumber, int toNodeNumber, QServiceCallback<RouteResponse> callback);
}
