package com.ralvatra.sdk.qtracker.ui.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.calvetra.sdk.qtracker.core.QConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class QTrackerUtils {
    private static final String TAG = "QTrackerUtils";


    /**
     * Builds the config from appId, appSecret and the CORE_SERVER / AUTH_SERVER meta-data; a
     * manifest without meta-data leaves the servers null. Returns null when the package itself
     * cannot be found.
     */
    public static QConfig getQConfig(Context context, String appId, String appSecret) {

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData != null ? applicationInfo.metaData : Bundle.EMPTY;

            return new QConfig.Builder()
                    .appId(appId)
                    .secret(appSecret)
                    .coreServer(metaData.getString("com.calvetra.qtracker.debug.CORE_SERVER"))
                    .authServer(metaData.getString("com.calvetra.qtracker.debug.AUTH_SERVER"))
                    .build();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get estimated number of minutes taken to navigate to the destination
     *
     * @param distance in meter;
     * @return estimatedTime in minute
     */
    public static int getEstimatedMinuteFromDistance(double distance) {
        int estimatedTime; // time in minutes
        double averageSpeed = 1; // in m/s;

        // Assumes 1 m/s and rounds up, so 90 m gives 1.5 and then 2 minutes, any positive distance
        // gives at least 1, and 0 gives 0.
        estimatedTime = (int) Math.ceil(distance / averageSpeed / 60);

        return estimatedTime;
    }

    /**
     * QTracker requires ZoomLevel to construct the map,
     * where the number representing the sqaure meter
     * and relative the zoom of a map.
     *
     * For example, if the QTracker's zoom level is 4,
     * it means that it is the level in which interactive map
     * could represents 4 x 4 square meter.
     * <p>
     * This method converts Map Zoom Level to QTracker Zoom Level
     *
     * @return QTracker Zoom Level
     */
    public static double getQTrackerZoomByMapZoom(Context context, int mapWidthPixel, int qTrackerSquareMeterWidth, float googleMapZoom) {
        // qTrackerSquareMeterWidth cancels out but must be non-zero. The result is googleMapZoom ×
        // dp width / pixel width: 540 dp over 1080 px with zoom 4 gives 2.0, kept to 3 decimals.
        double scaledZoom = DimenUtil.convertPixelsToDp(mapWidthPixel, context) / qTrackerSquareMeterWidth * googleMapZoom;
        double pixelRatio = (double) mapWidthPixel / qTrackerSquareMeterWidth;

        double rawValue = scaledZoom / pixelRatio;

        return new BigDecimal(rawValue).setScale(3, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * QTracker requires ZoomLevel to construct the map,
     * where the number representing the sqaure meter
     * and relative the zoom of a map.
     *
     * For example, if the QTracker's zoom level is 4,
     * it means that it is the level in which interactive map
     * could represents 4 x 4 square meter.
     * <p>
     * This method converts QTracker Zoom Level to Map Zoom Level
     *
     * @return Map Zoom Level
     */
    public static float getMapZoomByQTrackerZoom(Context context, int mapWidthPixel, int qTrackerSquareMeterWidth, double qTrackerZoomLevel) {
        float mapWidthDp = DimenUtil.convertPixelsToDp(mapWidthPixel, context);
        Log.d(TAG, "getMapZoomByQTrackerZoom viewW: " + mapWidthDp);

        double pixelRatio = (double) mapWidthPixel / qTrackerSquareMeterWidth;

        // This is the inverse of getQTrackerZoomByMapZoom, qTrackerZoomLevel × pixel width / dp
        // width: 2 × 1080 / 540 gives 4.
        float mapZoom = (float) ((qTrackerZoomLevel / mapWidthDp) * qTrackerSquareMeterWidth * pixelRatio);
        Log.d(TAG, "getMapZoomByQTrackerZoom mapZoom: " + mapZoom);
        // Rounds half up to 3 decimals from the float's exact binary value.
        return new BigDecimal(mapZoom).setScale(3, RoundingMode.HALF_UP).floatValue();
    }
}
