/*
 * Buildings, building details and routes pass straight to the download manager with the caller's
 * callback. Categories take two steps: the category list is fetched, then all their image ids go
 * to the bitmap manager in one call, and the caller gets the categories only after both icon maps
 * are back and have been set on each category.
 */
package com.calvetra.sdk.qtracker.data;

import android.graphics.Bitmap;

import com.calvetra.sdk.qtracker.core.model.category.QCategory;
import com.calvetra.sdk.qtracker.core.model.location.QBuilding;
import com.calvetra.sdk.qtracker.core.model.location.QBuildingDetail;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.calvetra.sdk.qtracker.data.iface.QBitmapManager;
import com.calvetra.sdk.qtracker.data.iface.QDataManager;
import com.calvetra.sdk.qtracker.data.listener.QDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A {@link QDataManager} that loads through a {@link QBasicDownloadManager} and fetches category
 * icons with the bitmap manager.
 */
public class QBasicDataManager implements QDataManager {
    private QBasicDownloadManager mDownloadManager;
    private QBitmapManager mBitmapManager;

    public QBasicDataManager(QBasicDownloadManager downloadManager, QBitmapManager bitmapManager) {
        this.mDownloadManager = downloadManager;
        this.mBitmapManager = bitmapManager;
    }

    @Override
    public void loadAllBuildings(QDataCallback<List<QBuilding>> callback) {
        // Results and errors reach the callback just as the download manager gives them.
        mDownloadManager.downloadBuildings(callback);
    }

    @Override
    public void loadBuildingDetail(String buildingId, QDataCallback<QBuildingDetail> callback) {
        mDownloadManager.downloadBuildingDetail(buildingId, callback);
    }

    /**
     * Each category gets bitmap from the icon map and smallBitmap from the map-icon map.
     */
    @Override
    public void loadAllCategories(final QDataCallback<List<QCategory>> callback) {
        mDownloadManager.downloadCategories(new QDataCallback<List<QCategory>>() {
            @Override
            public void onSuccess(final List<QCategory> categories) {
                // One id per category in list order; duplicate or null ids are passed on as they
                // are.
                List<String> imageIds = new ArrayList<>();
                for (QCategory category : categories) {
                    imageIds.add(category.getImageId());
                }
                mBitmapManager.downloadIcons(imageIds, new QBasicBitmapManager.DownloadIconsCallback() {
                    @Override
                    public void onFinish(Map<String, Bitmap> iconMap, Map<String, Bitmap> mapIconMap) {
                        for (QCategory category : categories) {
                            // An image id missing from a map leaves that icon null; the category
                            // is still delivered.
                            category.setBitmap(iconMap.get(category.getImageId()));
                            category.setSmallBitmap(mapIconMap.get(category.getImageId()));
                        }
                        // Same list object the download manager delivered, now with icons set.
                        callback.onSuccess(categories);
                    }
                });
            }

            @Override
            public void onError(int code) {
                // A failed category fetch never reaches the bitmap manager.
                callback.onError(code);
            }
        });
    }

    @Override
    public void loadRoute(int fromNodeNumber, int toNodeNumber, QDataCallback<QRoute> callback) {
        mDownloadManager.downloadRoute(fromNodeNumber, toNodeNumber, callback);
    }

    /**
     * Gives callers the same bitmap manager used for category icons.
     */
    @Override
    public QBitmapManager getBitmapManager() {
        return mBitmapManager;
    }
}
