/*
 * Keeps the non-null MapView it is built with; the shown code adds no behavior beyond storing it.
 */
package com.ralvatra.sdk.qtracker.ui.modules.base.mapView;

import android.support.annotation.NonNull;

public class MapController {
    private static final String TAG = "MapController";
    private MapView mapView;
    private MapConfigs mapConfigs;

    public MapController(@NonNull MapView mapView) {
        this.mapView = mapView;
    }
}
