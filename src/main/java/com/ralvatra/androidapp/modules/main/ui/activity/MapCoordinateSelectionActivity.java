/*
 * Lets the user choose a map point by panning: the map's centre, in bitmap coordinates, becomes
 * the selected coordinate. The building comes only from the BUILDING_ID manifest meta-data, so
 * without it the map is never initialised. On confirm it returns RESULT_OK with the centre point,
 * the current floor plan id and the EXTRA_SELECT_NODE string it was opened with, unchanged. Back
 * returns without a result.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.core.util.ContextUtils;
import com.ralvatra.androidapp.modules.main.AppUncaughtExceptionHandler;
import com.ralvatra.androidapp.modules.main.ui.custom.mapLayer.AppFloorPlanSelectorMapLayer;
import com.ralvatra.sdk.qtracker.ui.core.listener.QMapViewListener;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;

public class MapCoordinateSelectionActivity extends BaseActivity implements QMapViewListener {
    
    private static final String TAG = MapCoordinateSelectionActivity.class.getSimpleName();
    private QMapView qMapView;
    private TextView tvSelect;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_coordinate_selection);
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));
        
        tvSelect = findViewById(R.id.tv_select);
        qMapView = findViewById(R.id.qtracker_map);
        qMapView.setMapViewListener(this);
        ivBack = findViewById(R.id.iv_back);


        final String buildingId = ContextUtils.getMetaData(this, "BUILDING_ID");
        if (buildingId != null) {
            qMapView.initMap(new QMapView.OnMapInitReadyListener() {
                @Override
                public void onMapInitReady() {
                    // The floor selector layer is added only after init is ready, like the default
                    // floor plan, so the user can change floors before choosing.
                    qMapView.setBuildingDefaultFloorPlan(buildingId, false);

                    AppFloorPlanSelectorMapLayer appFloorPlanSelectorMapLayer = new AppFloorPlanSelectorMapLayer(MapCoordinateSelectionActivity.this);
                    qMapView.addMapLayer(appFloorPlanSelectorMapLayer);
                }
            });
        } else {
            Log.e(TAG, "Meta data name=\"BUILDING_ID\" is missing in app AndroidManifest.xml");
        }
        
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // The map centre is taken at the moment of the click, so the chosen point is whatever
            // the user has panned beneath the centre.
            PointF selectedCoordinate = qMapView.getMap().centerPointInBitmap();

                Intent intent = new Intent();
                // The incoming EXTRA_SELECT_NODE value is copied into the result unchanged, so the
                // result carries the same value it was opened with.
                intent.putExtra(DirectionActivity.EXTRA_SELECT_NODE,getIntent().getStringExtra(DirectionActivity.EXTRA_SELECT_NODE));
                intent.putExtra(DirectionActivity.EXTRA_SELECTED_COORDINATE,selectedCoordinate);
                // The floor plan id is sent with the point because the bitmap coordinates only
                // make sense on that floor.
                intent.putExtra(DirectionActivity.EXTRA_SELECTED_FLOORPLAN_ID,qMapView.getCurrentFloorPlan().getId());

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through back sets no result, so the caller receives RESULT_CANCELED and
                // no extras.
                onBackPressed();
            }
        });
    }

    /**
     * Node selection plays no part in picking a coordinate, so it is ignored here.
     */
    @Override
    public void onUpdatedNodeSelection(QNode selectedNode) {
        
    }
}
