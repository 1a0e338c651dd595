/*
 * Runs the main indoor map screen and links beacon ranging, badge collection, search and the
 * entity detail sheet. Detected beacons go from BeaconScanner to BadgeCollector. AppCache reports
 * obtained badges back through onObtainedBadge, which opens the badge alert for a result. Results
 * from the alert, badge detail, QR scanner and categories screens arrive in onActivityResult, and
 * most end in a requestMapFocus overload. That overload turns a beacon zone or entity node into a
 * floor plan, point and zoom. Map selection and the bottom sheet follow each other: selecting an
 * entity shows the sheet, and hiding the sheet clears the selection.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.transition.Transition;
import android.view.View;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.core.util.BadgeCollector;
import com.ralvatra.androidapp.core.util.ContextUtils;
import com.ralvatra.androidapp.local.bluetooth.beacon.AppBeacon;
import com.ralvatra.androidapp.local.bluetooth.beacon.BeaconRangingListener;
import com.ralvatra.androidapp.local.bluetooth.beacon.BeaconScanner;
import com.ralvatra.androidapp.local.constant.LaSalleBadge;
import com.ralvatra.androidapp.local.model.Badge;
import com.ralvatra.androidapp.local.model.BeaconZone;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.AppUncaughtExceptionHandler;
import com.ralvatra.androidapp.modules.main.ui.custom.BottomEntityDetail;
import com.ralvatra.androidapp.modules.main.ui.custom.BottomMenu;
import com.ralvatra.androidapp.modules.main.ui.custom.SearchBar;
import com.ralvatra.androidapp.modules.main.ui.custom.mapLayer.AppFloorPlanSelectorMapLayer;
import com.ralvatra.androidapp.modules.main.ui.dialog.PageDialog;
import com.ralvatra.sdk.qtracker.ui.core.listener.QMapViewListener;
import com.ralvatra.sdk.qtracker.ui.local.model.QPoiInfo;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;
import com.calvetra.sdk.qtracker.core.model.location.QBuilding;
import com.calvetra.sdk.qtracker.core.model.location.node.QBeaconNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;

import java.util.Collection;
import java.util.List;

import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior;
import timber.log.Timber;

public class MainActivity extends BaseActivity implements QMapViewListener,
        BottomEntityDetail.BottomEntityDetailStateChangeListener, BeaconRangingListener,
        AppCache.OnObtainedBadgeListener, SearchBar.SearchBarListener {


    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to decide which
     * result extras to read.
     */
    public static final int REQUEST_CODE_CATEGORIES = 555;
    public static final String EXTRA_BUILDING = "extra_building";
    public static final String EXTRA_REQUEST_FOCUS_BEACON_ZONE = "requestFocusBeaconZone";
    private static final String TAG = MainActivity.class.getSimpleName();
    public static final int REQUEST_CODE_SCAN_QR_CODE = 444;
    public static final int REQUEST_CODE_OBTAIN_BADGE_ALERT = 222;
    public static final int REQUEST_CODE_BADGE_DETAIL = 333;
    private QMapView qMapView;
    private BeaconScanner beaconScanner;
    /**
     * Set to true in onReceiveQRCode once the obtained count reaches one less than the full badge
     * set, and reset to false in onCreate and on every onResume.
     */
    private boolean isDelayLastBadgeCheck;
    private SearchBar searchBar;
    private BottomEntityDetail bottomEntityDetail;
    private BottomMenu bottomMenu;
    /**
     * Filled only from the EXTRA_BUILDING intent extra; when present, its id is used instead of
     * the BUILDING_ID manifest meta-data.
     */
    private QBuilding mCurrentBuilding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Installs the app handler as the default uncaught-exception handler for every thread in
        // the process, not just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));

        beaconScanner = new BeaconScanner(this);
        beaconScanner.setBeaconRangingListener(this);
        isDelayLastBadgeCheck = false;

        bottomMenu = findViewById(R.id.bottom_menu);

        searchBar = findViewById(R.id.search_bar);
        searchBar.setSearchBarListener(this);

        bottomEntityDetail = findViewById(R.id.bottom_entity_detail);
        bottomEntityDetail.setBottomEntityDetailStateChangeListener(this);

        qMapView = findViewById(R.id.qtracker_map);
        qMapView.setMapViewListener(this);
        qMapView.setLoadingLayer(View.inflate(this, R.layout.custom_loading_screen, null));

        // getParcelableExtra is only attempted when the extra exists, so mCurrentBuilding stays
        // null for launches without a building.
        if (getIntent().hasExtra(EXTRA_BUILDING)) {
            mCurrentBuilding = getIntent().getParcelableExtra(EXTRA_BUILDING);
        }


        // Building id precedence is the intent building first, then the manifest meta-data; if
        // both are absent, the map is never initialised and only an error is logged.
        final String buildingId = mCurrentBuilding != null ? mCurrentBuilding.getId() : ContextUtils.getMetaData(this, "BUILDING_ID");

        if (buildingId != null) {
            // The default floor plan and the floor selector layer can only be applied after the
            // map reports it is ready, so both are deferred into this callback.
            qMapView.initMap(new QMapView.OnMapInitReadyListener() {
                @Override
                public void onMapInitReady() {
                    qMapView.setBuildingDefaultFloorPlan(buildingId, true);

                    AppFloorPlanSelectorMapLayer appFloorPlanSelectorMapLayer = new AppFloorPlanSelectorMapLayer(MainActivity.this);
                    qMapView.addMapLayer(appFloorPlanSelectorMapLayer);
                }
            });
        } else {
            Timber.e("<DEBUG> Meta data name=\"BUILDING_ID\" is missing in app AndroidManifest.xml");
        }
    }

    @Override
    protected void onResume() {
        Timber.d("<DEBUG> onResume, isDelayLastBadgeCheck: " + isDelayLastBadgeCheck);
        super.onResume();
        // This registration is undone in onPause; onActivityResult also registers, because Android
        // delivers it before onResume when returning from a started activity.
        AppCache.getInstance().addOnObtainedBadgeListener(this);
        // The scanner is initialised and started on every resume and stopped in onPause, so
        // ranging runs only while this screen is in front.
        beaconScanner.init();
        beaconScanner.start();
        isDelayLastBadgeCheck = false;
    }

    @Override
    protected void onPause() {
        beaconScanner.stop();
        AppCache.getInstance().removeOnObtainedBadgeListener(this);
        super.onPause();
    }

    @Override
    public void onUpdatedNodeSelection(QNode selectedNode) {
        // The instanceof test already rejects null, so any selection that is not an entity node
        // (for example a beacon node, or nothing) hides the sheet.
        if (selectedNode != null && selectedNode instanceof QEntityNode) {
            bottomEntityDetail.show((QEntityNode) selectedNode);
        } else {
            bottomEntityDetail.hide();
        }
    }

    @Override
    public void onBottomEntityDetailStateChange(int newState) {
        // Closing the sheet by any means clears the map selection, so the map never keeps a
        // highlighted node without its detail sheet.
        if (newState == ViewPagerBottomSheetBehavior.STATE_HIDDEN) {
            qMapView.unselectNode();
        }
    }

    @Override
    public void onBeaconDetected(List<AppBeacon> beaconList) {
        Timber.d("<DEBUG> onBeaconDetected: " + beaconList);
        // Each ranging result is handed straight to BadgeCollector, which decides whether the
        // detected beacons earn a badge.
        BadgeCollector.getInstance().collectByDetectedBeacon(beaconList);
    }

    @Override
    public void onNoBeaconDetected() {

    }

    //    Route to ObtainBadgeAlertActivity
    @Override
    public void onObtainedBadge(final Badge badge) {
        // runOnUiThread runs the block immediately on the UI thread or posts it there otherwise,
        // because the badge callback may arrive from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Transition transition = null;
                // On API 21 and up, the window's exit transition is saved and cleared while the
                // alert starts, then restored, so only this launch skips the exit animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transition = getWindow().getExitTransition();
                    getWindow().setExitTransition(null);
                }

                Intent intent = new Intent(MainActivity.this, ObtainBadgeAlertActivity.class);
                intent.putExtra(ObtainBadgeAlertActivity.EXTRA_BADGE, badge);
                startActivityForResult(intent, REQUEST_CODE_OBTAIN_BADGE_ALERT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setExitTransition(transition);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-registers because this callback runs before onResume, and a badge obtained in the
        // meantime should still open the alert.
        AppCache.getInstance().addOnObtainedBadgeListener(this);

        if (requestCode == REQUEST_CODE_OBTAIN_BADGE_ALERT) {
            Timber.d("[DEBUG] is First badge count=[%d]", AppCache.getInstance().getObtainedBadgeCount());
            // The help dialog appears only when the total obtained count is exactly 1, that is,
            // right after the first badge; later badges skip it.
            if (AppCache.getInstance().getObtainedBadgeCount() == 1) {
                PageDialog pageDialog = new PageDialog(this);
                pageDialog.setTitle(getResources().getString(R.string.help_title));
                pageDialog.setLayoutContent(R.layout.dialog_content_help);
                pageDialog.show();
            }

            // The alert may be closed without a result intent (e.g. back press)
            Badge relatedBadge = data != null ? data.getParcelableExtra(ObtainBadgeAlertActivity.EXTRA_BADGE) : null;

            if (relatedBadge == null) {
                return;
            }

            // The alert's confirm button returns the badge it showed, so the map moves to that
            // badge's beacon zone.
            requestMapFocus(relatedBadge.getRelatedBeaconZone());
        } else if (requestCode == REQUEST_CODE_BADGE_DETAIL) {
            // A badge detail result is handled in two ways: a badge under EXTRA_BADGE focuses the
            // map, otherwise a badge under EXTRA_RESULT_OBTAINED_BADGE is treated as newly
            // obtained and opens the alert.
            if (resultCode != RESULT_OK) {
                return;
            }

            Badge relatedBadge = data.getParcelableExtra(ObtainBadgeAlertActivity.EXTRA_BADGE);

            if (relatedBadge != null) {
                requestMapFocus(relatedBadge.getRelatedBeaconZone());
                return;
            }

            relatedBadge = data.getParcelableExtra(BadgeDetailActivity.EXTRA_RESULT_OBTAINED_BADGE);

            if (relatedBadge != null) {
                // Goes through the same path as an AppCache notification, so the alert and the
                // first-badge help dialog behave the same.
                onObtainedBadge(relatedBadge);
            }
        } else if (requestCode == REQUEST_CODE_SCAN_QR_CODE) {
            if (resultCode != RESULT_OK) {
                return;
            }

            String scanResult = data.getStringExtra(ScanQRCodeActivity.EXTRA_RESULT_CODE);

            if (scanResult == null) {
                return;
            }

            // A null or cancelled scan ends earlier; only a non-null code string is matched
            // against the badges.
            onReceiveQRCode(scanResult);
        } else if (requestCode == REQUEST_CODE_CATEGORIES) {
            if (resultCode != RESULT_OK) {
                return;
            }

            QEntityNode focusEntityNode = data.getParcelableExtra(CategoriesActivity.EXTRA_RESULT_FOCUS_ENTITY_NODE);

            if (focusEntityNode == null) {
                return;
            }

            // Focuses the map first, then marks the chosen category entity as selected.
            requestMapFocus(focusEntityNode);

            qMapView.selectNode(focusEntityNode);
        }
    }

    /**
     * Scans the cached badge list for the first badge whose QR code equals the scanned text,
     * skipping badges without a code. An already obtained badge shows an "already obtained"
     * dialog, an unobtained one is obtained through AppCache, and no match shows the invalid-code
     * dialog.
     */
    private void onReceiveQRCode(String eventCode) {
        Badge badge;
        for (Badge curBadge : AppCache.getInstance().getBadgeList()) {
            String curCode = curBadge.getQrCode();
            if (curCode != null && curCode.equals(eventCode)) {
                badge = curBadge;
                if (AppCache.getInstance().getBadgeStatus(badge.getId())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.qrcodeResult_obtained_title));
                    builder.setMessage(getResources().getString(R.string.qrcodeResult_obtained_content));
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                    return;
                } else {
                    AppCache.getInstance().obtainBadge(badge);

                    // The count is read right after obtainBadge; for example, with 10 entries in
                    // BADGES the flag is set when this scan makes the count 9.
                    if (AppCache.getInstance().getObtainedBadgeCount() == (LaSalleBadge.BADGES.length - 1)) {
                        isDelayLastBadgeCheck = true;
                    }

                    return;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.qrcodeResult_invalid_title));
        builder.setMessage(getResources().getString(R.string.qrcodeResult_invalid_content));
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Builds an AppBeacon from the zone's uuid, major and minor and compares it with the converted
     * beacon of each beacon node in the project cache. The first equal node focuses the map at the
     * default zoom; a null zone or no match leaves the map unchanged.
     */
    public void requestMapFocus(BeaconZone beaconZone) {
        if (beaconZone == null) {
            return;
        }
        AppBeacon appBeacon = new AppBeacon(beaconZone.getUuid(), beaconZone.getMajor(), beaconZone.getMinor());

        Collection<QNode> nodes = AppCache.getInstance().getProjectCache().getNodes().values();
        for (QNode node : nodes) {
            if (!(node instanceof QBeaconNode)) {
                continue;
            }
            QBeaconNode beaconNode = (QBeaconNode) node;
            AppBeacon beaconNodeAppBeacon = AppBeacon.convert(beaconNode.getBeacon());

            Timber.d("<DEBUG> ---> target beacon %s", appBeacon.toString());
            Timber.d("<DEBUG> ---> beacon node %s", beaconNodeAppBeacon.toString());

            if (beaconNodeAppBeacon.equals(appBeacon)) {
                requestMapFocus(beaconNode.getFloorPlanId(), beaconNode.getX(), beaconNode.getY());
                break;
            }
        }
    }

    public void requestMapFocus(QEntityNode node) {
        if (node == null) {
            return;
        }

        // The entity's own zoom comes from QPoiInfo; without it the three-argument overload uses
        // zoom 3.
        QPoiInfo poiInfo = new QPoiInfo(node);
        Double zoom = poiInfo.getZoom();
        if (zoom != null) {
            // The QTracker zoom is converted to map zoom and nudged up by 0.05; for example, a
            // converted zoom of 2.0 becomes 2.05.
            requestMapFocus(node.getFloorPlanId(), node.getX(), node.getY(), qMapView.getMapZoomByQTrackerZoom(zoom) + 0.05);
        } else {
            requestMapFocus(node.getFloorPlanId(), node.getX(), node.getY());
        }
    }

    public void requestMapFocus(String targetFloorPlanId, float targetX, float targetY) {
        // Default zoom used when the target has no zoom of its own, as with beacon zones and
        // entities without a stored zoom.
        requestMapFocus(targetFloorPlanId, targetX, targetY, 3);
    }

    public void requestMapFocus(String targetFloorPlanId, float targetX, float targetY, double zoom) {
        // The bottom menu is collapsed before the map moves, and the floor plan is looked up by id
        // in the project cache, so the target may be on another floor.
        bottomMenu.collapse();
        qMapView.setFloorPlan(AppCache.getInstance().getProjectCache().getFloorPlan(targetFloorPlanId), new PointF(targetX, targetY), (float) zoom, 0);
    }

    @Override
    public void onExpandSearchBar() {
        // Opening the search bar clears the map selection, and through onUpdatedNodeSelection that
        // also hides the detail sheet.
        qMapView.unselectNode();
    }

    @Override
    public void onClickLogo() {
        // The logo click resets the screen: it closes search results, collapses the menu and
        // clears the selection.
        searchBar.collapseSearchResultLayout();
        bottomMenu.collapse();
        qMapView.unselectNode();
    }

    @Override
    public void onSearchResult(QEntityNode node) {
        // Search results are closed before focusing so the result list does not stay over the map.
        searchBar.collapseSearchResultLayout();
        requestMapFocus(node);
        qMapView.selectNode(node);
    }
}
