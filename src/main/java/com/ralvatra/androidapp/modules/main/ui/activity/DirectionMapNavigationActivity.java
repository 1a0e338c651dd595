/*
 * Shows a route received from the previous screen on an indoor map and steps through it node by
 * node. onCreate finishes at once when the intent carries no route; otherwise it fills the header
 * and calls loadRouteMessages. That method builds the text messages for the route on a background
 * thread, then calls initMap back on the UI thread. Navigation starts only when the map reports it
 * is ready, and then updateRouteMessage shows the message for the selected node. The previous and
 * next buttons move the map's selected node and refresh the message. When the map stops
 * navigating, the screen closes.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.core.util.ContextUtils;
import com.ralvatra.androidapp.modules.main.AppUncaughtExceptionHandler;
import com.ralvatra.sdk.qtracker.ui.core.QNodeMapLayerConfig;
import com.ralvatra.sdk.qtracker.ui.core.util.QRouteMessageGenerator;
import com.ralvatra.sdk.qtracker.ui.core.util.QTrackerUtils;
import com.ralvatra.sdk.qtracker.ui.local.model.QPoiInfo;
import com.ralvatra.sdk.qtracker.ui.local.model.QRouteMessage;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.QLoadingLayer;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;

import java.util.List;

public class DirectionMapNavigationActivity extends BaseActivity {
    private static final String TAG = "DirectionMapNavigationActivity";

    public static final String EXTRA_ROUTE = "route";

    private ViewGroup rootView;
    private QMapView qMapView;
    private TextView tvHeader;
    private ImageView ivBack;
    private TextView tvRouteMessage;
    private ImageView ivPrevNode;
    private ImageView ivNextNode;

    private QRoute route;
    private List<QRouteMessage> routeMessages;
    private QLoadingLayer loadingLayer;

    private String mStringRouteMessageNearBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("DirectionMapNavigationActivity onCreate");

        setContentView(R.layout.activity_direction_map_navigation);

        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));

        // setStatusBarColor exists only from API 21, and the window paints the status bar color
        // only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.purple));
        }

        // Returns before any view lookup, so nothing below runs when the route is missing.
        if (!getRouteFromIntent()) {
            finish();
            return;
        }
        // A format string that takes the nearby place's name; updateRouteMessage appends it to
        // route messages.
        mStringRouteMessageNearBy = getResources().getString(R.string.routeDetails_routeMessage_nearBy);

        rootView = findViewById(R.id.root);
        qMapView = findViewById(R.id.qtracker_map);
        tvHeader = findViewById(R.id.tv_header);
        ivBack = findViewById(R.id.iv_back);
        ivPrevNode = findViewById(R.id.iv_prev_node);
        ivNextNode = findViewById(R.id.iv_next_node);
        tvRouteMessage = findViewById(R.id.tv_route_message);
        loadingLayer = new QLoadingLayer(this, findViewById(R.id.layout_loading));

        // Same format as the direction list: the distance rounded up to whole meters, then the
        // estimated minutes.
        tvHeader.setText((int)Math.ceil(route.getTotalDistance()) + "m (" + QTrackerUtils.getEstimatedMinuteFromDistance(route.getTotalDistance()) + "min)");

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DirectionMapNavigationActivity.this.onBackPressed();
            }
        });
        ivPrevNode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qMapView.selectPreviousNavigationNode();
                updateRouteMessage();
            }
        });
        ivNextNode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qMapView.selectNextNavigationNode();
                updateRouteMessage();
            }
        });

        loadRouteMessages();
    }

    /**
     * Stores the parcelled route in the field and reports whether one was found.
     */
    private boolean getRouteFromIntent() {
        Intent startIntent = getIntent();
        Bundle intentBundle = startIntent.getExtras();
        QRoute route = intentBundle.getParcelable(EXTRA_ROUTE);
        if (route != null) {
            this.route = route;
            return true;
        } else {
            return false;
        }
    }

    private void loadRouteMessages() {
        if (route == null) {
            return;
        }
        // The loading layer stays up while the messages are built, and building them runs off the
        // UI thread.
        loadingLayer.show();
        Thread bg = new Thread(new Runnable() {
            @Override
            public void run() {
                QRouteMessageGenerator routeMessageGenerator = new QRouteMessageGenerator(DirectionMapNavigationActivity.this);
                routeMessages = routeMessageGenerator.obtainRouteMessage(route);
                Log.d(TAG, "routeMessages = " + routeMessages);
                // routeMessages is written on the background thread. It is first read in
                // updateRouteMessage, which runs only after this post reaches the UI thread.
                DirectionMapNavigationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayer.hide();
                        initMap();
                    }
                });
            }
        });
        bg.start();
    }

    private void initMap() {
        // The building comes from the manifest meta-data BUILDING_ID. Without it the map is never
        // initialised and navigation never starts.
        final String buildingId = ContextUtils.getMetaData(this, "BUILDING_ID");
        if (buildingId != null) {
            loadingLayer.show();
            // The loading layer is shown again and passed to the map view; onMapInitReady hides
            // it.
            qMapView.setLoadingLayer(loadingLayer);
            QNodeMapLayerConfig.Builder nodeConfigBuilder = new QNodeMapLayerConfig.Builder(this);
            qMapView.getNodeLayer().setConfig(nodeConfigBuilder.build());
            qMapView.initMap(new QMapView.OnMapInitReadyListener() {
                @Override
                public void onMapInitReady() {
                    System.out.println("DirectionMapNavigationActivity initMap buildingId != null qMapView.startNavigating(route)");
                    // Navigation must start before updateRouteMessage, because that method closes
                    // the screen when the map is not navigating.
                    qMapView.startNavigating(route);
                    loadingLayer.hide();
                    updateRouteMessage();
                }
            });
        } else {
            Log.e(TAG, "Meta data name=\"BUILDING_ID\" is missing in app AndroidManifest.xml");
        }
    }

    private void updateRouteMessage() {
        if (qMapView.isNavigating()) {
            // The selected node index picks the message. An index past the end of the list leaves
            // the previous text in place.
            if (qMapView.getSelectedNavigationNodeIndex() < routeMessages.size()) {
                QRouteMessage routeMessage = routeMessages.get(qMapView.getSelectedNavigationNodeIndex());
                String message = routeMessage.getMessage();
                if (routeMessage.getNearbyEntityNode() != null) {
                    QPoiInfo poiInfo = new QPoiInfo(routeMessage.getNearbyEntityNode());
                    // For example, a message "Turn left" with a nearby place gets the formatted
                    // nearby text appended after a space, in parentheses.
                    message += " (" + String.format(mStringRouteMessageNearBy, poiInfo.getName()) + ")";
                }
                tvRouteMessage.setText(message);
            }
            if (qMapView.isSelectedFirstNavigationNode()) {
                // At the first or last node, the matching button is only dimmed to half opacity;
                // its click handler stays attached.
                ivPrevNode.setAlpha(0.5f);
            } else {
                ivPrevNode.setAlpha(1.0f);
            }
            if (qMapView.isSelectedLastNavigationNode()) {
                ivNextNode.setAlpha(0.5f);
            } else {
                ivNextNode.setAlpha(1.0f);
            }
        } else {
            // Once the map no longer reports navigating, the screen closes, including after a
            // previous or next tap.
            finish();
        }
    }
}
