/*
 * Draws the current floor plan's nodes as child views pinned over the map and turns map taps into
 * node selection. invalidate rebuilds the node views from the map view's current building and
 * floor plan. updateViewLocation then places each view at its node's on-screen point and adds it
 * to the layer. Taps are hit-tested against the node points. The single selected view is kept in
 * selectedNodeView, and every selection change is reported to the map view through onSelectedNode,
 * which gets null when the selection is cleared.
 */
package com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ralvatra.sdk.qtracker.ui.core.QNodeMapLayerConfig;
import com.ralvatra.sdk.qtracker.ui.core.iface.IQMapLayer;
import com.ralvatra.sdk.qtracker.ui.core.util.QTrackerUtils;
import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.ralvatra.sdk.qtracker.ui.local.model.QPoiInfo;
import com.ralvatra.sdk.qtracker.ui.modules.base.mapView.MapView;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.components.IQNodeView;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.components.QEntityNodeView;
import com.calvetra.sdk.qtracker.core.model.location.QFloorPlan;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;

import java.util.HashMap;
import java.util.Map;

/**
 * QTracker node layer.
 *
 * This layer is responsible for draw QTracker nodes on the map.
 *
 */
public class QNodeMapLayer extends IQMapLayer {
    private static final String TAG = "QNodeMapLayer";

    /**
     * Collection of nodes to show on the current map.
     */
    private Map<String, QNode> nodes = new HashMap<>();

    /**
     * Collection of node views on the current map.
     */
    private Map<String, IQNodeView> nodeViews = new HashMap<>();

    /**
     * Current selected node.
     */
    private IQNodeView selectedNodeView;

    /**
     * Controls whether entity nodes can be selected and sets the normal and selected node sizes
     * used for tap hit boxes; each QEntityNodeView reads the same config when it is built.
     */
    private QNodeMapLayerConfig config;

    public QNodeMapLayer(Context context) {
        super(context);
        // With no config given, a default one is built from the context.
        setConfig(new QNodeMapLayerConfig.Builder(context).build());
    }

    public QNodeMapLayer(Context context, QNodeMapLayerConfig config) {
        super(context);
        setConfig(config);
    }

    public QNodeMapLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setConfig(new QNodeMapLayerConfig.Builder(context).build());
    }

    public QNodeMapLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setConfig(new QNodeMapLayerConfig.Builder(context).build());
    }

    /**
     * Calls invalidate, so when a map view, cached project, building and floor plan are all
     * present, the node views are rebuilt and pick up the new config.
     */
    public void setConfig(QNodeMapLayerConfig config) {
        this.config = config;

        invalidate();
    }

    public QNodeMapLayerConfig getConfig() {
        return config;
    }

    public void removeNodeSelection() {
        if (selectedNodeView != null) {
            selectedNodeView.unselect();

            selectedNodeView = null;

            // Reports the cleared selection to the map view by passing null.
            getQMapView().onSelectedNode(null);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // The layer may not be attached to a map view yet, for example when setConfig runs from a
        // constructor, so nothing can be rebuilt or placed.
        if (getQMapView() == null) return;

        // The views are rebuilt only when project data, a building and a floor plan are all
        // present; otherwise the existing views stay and are only repositioned.
        if (QProjectCache.isCached() && getQMapView().getCurrentBuildingDetail() != null && getQMapView().getCurrentFloorPlan() != null) {
            // Remove current markers
            if (nodeViews.size() > 0) {
                for (IQNodeView view : nodeViews.values()) {
                    removeView((View) view);
                }
            }
            // New maps are made after the old views have been removed from the layer, so no view
            // from the previous floor plan stays in either map.
            nodeViews = new HashMap<>();
            nodes = new HashMap<>();

            for (QNode node : getQMapView().getCurrentBuildingDetail().getNodeList()) {
                if (node.getFloorPlanId().equals(getQMapView().getCurrentFloorPlan().getId()) ) {
                    nodes.put(node.getId(), node);

                    IQNodeView nodeView = null;
                    // Only entity nodes get a view; other node types on this floor are kept in
                    // nodes but never drawn or selectable.
                    if (node instanceof QEntityNode) {
                        nodeView = new QEntityNodeView(getContext(), this, (QEntityNode) node);
                    }

                    if (nodeView != null) {
                        nodeViews.put(node.getId(), nodeView);
                    }
                }
            }

            // A selected node on this floor plan stays selected on its new view.
            if (selectedNodeView != null && nodeViews.get(selectedNodeView.getNode().getId()) != null) {
                selectedNodeView = nodeViews.get(selectedNodeView.getNode().getId());
                selectedNodeView.select();
            }
        }

        // Runs even when no rebuild happened, so existing views still follow the map.
        updateViewLocation();
    }

    @Override
    public void attach(QMapView mapWrapperView) {
        super.attach(mapWrapperView);
    }

    @Override
    public void updateViewLocation() {
        // Nothing is placed while there are no views or the map image width is still zero, because
        // the zoom conversion needs the image width.
        if (nodeViews.size() == 0 || getQMapView().getMap().getController().getSettings().getImageW() == 0) return;

        // A map width of zero means the map has not been laid out yet, so placement is put off
        // until the next global layout pass.
        if (getQMapView().getMap().getWidth() == 0) {
            // Wait for the map to be laid out before placing nodes
            getQMapView().getMap().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateViewLocation();
                    // The listener removes itself, so each call made before layout gets one
                    // deferred placement.
                    getQMapView().getMap().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            updateNodesLocation();
        }
    }

    private void updateNodesLocation() {
        /* Deliver change to Icon Views.*/
        PointF nodeViewPoint;

        // One scale for the whole pass, converted from map zoom to QTracker zoom units using map
        // width and image width; every view receives the same value.
        double instantBitmapScale = QTrackerUtils.getQTrackerZoomByMapZoom(
                getContext(),
                getQMapView().getMap().getWidth(),
                getQMapView().getMap().getController().getSettings().getImageW(),
                getQMapView().getMap().getController().getState().getZoom());

        for (Map.Entry<String, IQNodeView> entry : nodeViews.entrySet()) {
            QNode node = nodes.get(entry.getKey());
            IQNodeView view = entry.getValue();

            // Node coordinates are in map bitmap space and are converted to this layer's view
            // space on each pass, so views follow pan and zoom.
            nodeViewPoint = mapWrapperView.getMap().bitmapToViewCoordinate(node.getX(), node.getY());

            if (view instanceof QEntityNodeView) view.updateNodeLocation(nodeViewPoint, instantBitmapScale);

            View ui = (View) view;
            // Newly built views enter the layer only here, after their first placement.
            if (ui.getParent() == null) addView(ui);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.d(TAG, "onSingleTapConfirmed: " + e.getX() + ", " + e.getY());

        // When selection is disabled, taps are not consumed and any current selection is left
        // alone.
        if (!config.isEnableEntityNodeSelection()) return false;

        // Find clicked node
        for (QNode node : nodes.values()) {
            PointF p = getQMapView().getMap().bitmapToViewCoordinate(node.getX(), node.getY());

            // The hit box is a square centred on the node's point, with the selected size for the
            // selected node. Example: size 40 px and a node at (100, 200) give the box 80..120 by
            // 180..220.
            int margin = config.getEntityNodeSizePx();
            if (selectedNodeView != null && selectedNodeView.getNode().getId().equals(node.getId())) {
                margin = config.getSelectedEntityNodeSizePx();
            }

            float left = p.x - margin / 2;
            float right = p.x + margin / 2;
            float top = p.y - margin / 2;
            float bottom = p.y + margin / 2;
            RectF rect = new RectF(left, top, right, bottom);

            // Nodes are visited in HashMap order, so when hit boxes overlap, whichever matching
            // shown entity node comes first wins.
            if (rect.contains(e.getX(), e.getY())) {
                /* Only shown entity nodes can be selected */
                if (node instanceof QEntityNode && nodeViews.get(node.getId()).isShown()) {
                    onClickEntityNode((QEntityNode) node, nodeViews.get(node.getId()));
                    return true;
                }
            }
        }

        // A tap that hits no shown entity node clears any selection, and is consumed only if there
        // was one.
        return onClickOthers();

    }

    /**
     * Selects a node from code; it does nothing when the node has no view on the current floor
     * plan.
     */
    public void selectEntityNode(QEntityNode node) {
        IQNodeView view = nodeViews.get(node.getId());
        if (view == null) return;

        onClickEntityNode(node, view);
    }

    private void onClickEntityNode(QEntityNode node, IQNodeView view) {
        if (config.isEnableEntityNodeSelection()) {
            QPoiInfo entity = new QPoiInfo(node);
            // A node with a maximum zoom is not selected; instead the camera moves to the node and
            // zooms to that maximum converted into map zoom, plus 0.005.
            if (entity.getZoomMax() != null) {
                // Animate map
                getQMapView().animateCameraState(new MapView.CameraStateBuilder(getQMapView().getMap())
                        .translateTo(new PointF(node.getX(), node.getY()))
                        .zoomTo(QTrackerUtils.getMapZoomByQTrackerZoom(
                                getContext(),
                                getQMapView().getMap().getWidth(),
                                getQMapView().getMap().getController().getSettings().getImageW(),
                                entity.getZoomMax()) + 0.005F)
                        .build());
                return;
            }

            // With no selection, the view is marked selected and the map view is told.
            if (selectedNodeView == null) {
                Log.d(TAG, "Clicked node: " + node.getId());

                selectedNodeView = view;
                selectedNodeView.select();

                getQMapView().onSelectedNode(node);
            } else {
                // A different node moves the selection; tapping the node that is already selected
                // changes nothing.
                if (!selectedNodeView.getNode().getId().equals(node.getId())) {
                    selectedNodeView.unselect();
                    view.select();

                    getQMapView().onSelectedNode(node);
                    selectedNodeView = view;
                }
            }
        }
    }

    private boolean onClickOthers() {
        // Returns true only when an existing selection was cleared.
        if (config.isEnableEntityNodeSelection()) {
            if (selectedNodeView != null) {
                removeNodeSelection();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onChangedFloorPlan(QFloorPlan floorPlan) {
        Log.d(TAG, "onChangedFloorPlan");

        // A floor plan change rebuilds the views for the new plan.
        invalidate();
    }

    @Override
    public boolean isPinToMap() {
        return true;
    }

    @Override
    public void onChangeFloorPlanFail() {

    }
}
