package com.calvetra.sdk.qtracker.data.iface;

import com.calvetra.sdk.qtracker.core.model.category.QCategory;
import com.calvetra.sdk.qtracker.core.model.location.QBuilding;
import com.calvetra.sdk.qtracker.core.model.location.QBuildingDetail;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.calvetra.sdk.qtracker.data.listener.QDataCallback;

import java.util.List;

/**
 * Loads the project's data as models. Callbacks run on the main thread.
 */
public interface QDataManager {
    void loadAllBuildings(QDataCallback<List<QBuilding>> callback);

    void loadBuildingDetail(String buildingId, QDataCallback<QBuildingDetail> callback);

    /**
     * The categories come with their icons set (null where a download failed).
     */
    void loadAllCategories(QDataCallback<List<QCategory>> callback);

    void loadRoute(int fromNodeNumber, int toNodeNumber, QDataCallback<QRoute> callback);

    QBitmapManager getBitmapManager();
}
