/*
 * Draws a route on the map for the floor that holds the selected node and steps that selection
 * through the route's nodes. Nodes are indexed 0 to paths.size(): index i is the source of path i,
 * and index paths.size() is the destination of the last path. Setting a route or stepping through
 * it leads to invalidate. If the map shows another floor, invalidate switches the floor plan;
 * otherwise it rebuilds the node and path views for the matching path segment. updateViewLocation
 * then converts bitmap coordinates to view coordinates and adds any views that are not yet
 * attached.
 */
package com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvatra.sdk.qtracker.ui.core.iface.IQMapLayer;
import com.ralvatra.sdk.qtracker.ui.core.util.DimenUtil;
import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.alexvasilkov.gestures.State;
import com.ralvatra.sdk.qtracker.ui.modules.base.mapView.MapView;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.components.QNavigationNodeView;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.components.QPathView;
import com.calvetra.sdk.qtracker.core.model.location.QFloorPlan;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;
import com.calvetra.sdk.qtracker.core.model.location.path.QPath;
import com.calvetra.sdk.qtracker.core.model.location.path.QPathSegment;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.calvetra.sdk.qtracker.ui.R;

import java.util.HashMap;
import java.util.Map;

public class QNavigationMapLayer extends IQMapLayer {
    private static final String TAG = QNavigationMapLayer.class.getSimpleName();
    private static final int PIN_SIZE_DP = 20;
    private final int pinSizePx;

    private QRoute route;

    private String currentFloorPlanId;
    private QPathSegment currentPathSegment;

    /**
     * Minus one means there is no route or the route has no paths, so getCurrentNode returns null.
     */
    private int selectedNodeIndex;

    private Map<String, QNavigationNodeView> nodeViews;
    private QNavigationNodeView selectedNodeView;
    private Map<QPath, QPathView> pathViews;
    private ImageView ivPin;

    public QNavigationMapLayer(Context context) {
        super(context);
        this.pinSizePx = (int) DimenUtil.convertDpToPixel(PIN_SIZE_DP, context);
    }

    /**
     * Resets the selection to the first node and redraws through the overridden invalidate; a null
     * or empty route clears the layer.
     */
    public void setRoute(QRoute route) {
        Log.d(TAG, "QNavigtationMapLayer setting Route");
        this.route = route;
        if (route != null && route.getPaths().size() > 0) {
            selectedNodeIndex = 0;
        } else {
            selectedNodeIndex = -1;
        }
        invalidate();
    }

    public QRoute getRoute(){
        return this.route;
    }


    public int getSelectedNodeIndex() {
        return selectedNodeIndex;
    }

    public boolean isSelectedFirstNode(){
        if(route != null && route.getPaths() != null && selectedNodeIndex == 0){
            return true;
        }
        return false;
    }

    public boolean isSelectedLastNode(){
        // With three paths the nodes run from 0 to 3, so the last node is at index 3, not 2.
        if(route != null && route.getPaths() != null && selectedNodeIndex == route.getPaths().size()){
            return true;
        }
        return false;
    }

    public void focusCurrentNode() {
        // The route may have been cleared since the focus was posted.
        if (getCurrentNode() != null) focusNode(getCurrentNode());
    }

    public boolean selectNextNode() {
        // The last node sits at index paths.size(), so stop there
        if (route != null && selectedNodeIndex < route.getPaths().size()) {
            selectedNodeIndex += 1;
            // Passing true lets selectNode skip its search, because the index has already been
            // moved.
            selectNode(getCurrentNode(), true);
            return true;
        } else {
            return false;
        }

    }

    /**
     * The first node is at index 0, so stepping back stops there.
     */
    public boolean selectPreviousNode() {
        if (route != null && selectedNodeIndex > 0) {
            selectedNodeIndex -= 1;
            selectNode(getCurrentNode(), true);
            return true;
        } else {
            return false;
        }

    }

    public boolean selectNode(QNode node) {
        return selectNode(node, false);
    }

    public boolean selectNode(String nodeId) {
        return selectNode(QProjectCache.getInstance().getNode(nodeId), false);
    }

    /**
     * When the search runs, it starts at the last path and checks that path's destination before
     * any source. A node that appears more than once therefore resolves to its later position. For
     * paths A→B and B→C, C gives index 2 and B gives index 1.
     */
    private boolean selectNode(QNode node, boolean changedNodeInRoute) {
        if (route == null || route.getPaths() == null || node == null) {
            return false;
        }

        if (!changedNodeInRoute || !getCurrentNode().getId().equals(node.getId())) {
            QNode foundNode = null;
            for (int i = route.getPaths().size() - 1; i >= 0; i--) {
                QPath path = route.getPaths().get(i);
                if(i == route.getPaths().size() - 1 && path.getDestinationNode().getId().equals(node.getId())){
                    foundNode = path.getDestinationNode();
                    selectedNodeIndex = route.getPaths().size();
                    break;
                }else if (path.getSourceNode().getId().equals(node.getId())) {
                    foundNode = path.getSourceNode();
                    selectedNodeIndex = i;
                    break;
                }
            }

            if (foundNode == null) {
                return false;
            }
        }

        // The old highlight is cleared even when the new node has no view on this floor.
        if (selectedNodeView != null) {
            selectedNodeView.unselect();
        }

        // A node drawn on this floor is highlighted and focused. Otherwise the map is asked to
        // switch to the node's floor plan, and no view stays highlighted.
        if (nodeViews != null && nodeViews.get(node.getId()) != null) {
            QNavigationNodeView nodeView = nodeViews.get(node.getId());
            nodeView.select();
            selectedNodeView = nodeView;
            focusNode(node);
        } else {
            getQMapView().setFloorPlan(node.getFloorPlanId(), false);
        }
        return true;
    }

    /**
     * The second builder is seeded with the translated state, so the zoom to 3.0 keeps the node
     * centred.
     */
    public void focusNode(QNode node) {
        MapView.CameraStateBuilder builder = new MapView.CameraStateBuilder(getQMapView().getMap());
        State state = builder.translateTo(new PointF(node.getX(), node.getY())).build();
        getQMapView().animateCameraState(state);
        builder = new MapView.CameraStateBuilder(getQMapView().getMap(), state);
        state = builder.zoomTo(3.0f).build();
        getQMapView().animateCameraState(state);
        getQMapView().animateCameraState(state);
    }

    @Override
    public void invalidate(){
        super.invalidate();
        Log.d(TAG, "vvvvvvvvvv QNavigationMapLayer invalidate vvvvvvvvvv");
        QNode currentNode = getCurrentNode();
        System.out.println("QNavigationMapLayer currentNode: " + currentNode + "getQMapView(): " + getQMapView());
        if(currentNode == null || getQMapView() == null){
            // No route (or an empty one) leaves nothing drawn.
            removeAllViews();
            return;
        }
        System.out.println("QNavigationMapLayer invalidate 7");
        // Nothing is drawn here; a later invalidate, such as the one from onChangedFloorPlan,
        // draws the new floor.
        if(getQMapView().getCurrentFloorPlan() == null || !getQMapView().getCurrentFloorPlan().getId().equals(currentNode.getFloorPlanId())){
            getQMapView().setFloorPlan(QProjectCache.getInstance().getFloorPlan(currentNode.getFloorPlanId()), new QMapView.OnChangedFloorPlanListener() {
                @Override
                public void onChangedFloorPlan(QFloorPlan floorPlan) {
                    // The focus runs 300 ms after the floor changes, and focusCurrentNode checks
                    // again that a node is still selected.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusCurrentNode();
                            System.out.println("QNavigationMapLayer invalidate 6");
                        }
                    }, 300);
                }

                @Override
                public void onChangeFloorPlanFail() {

                }
            });
            Log.d(TAG, "Set floorPlan to id: " + currentNode.getFloorPlanId());
            return;
        }
        System.out.println("QNavigationMapLayer invalidate 5");
        // Old views are removed one by one rather than with removeAllViews; the pin is handled
        // separately below.
        if(nodeViews != null && nodeViews.size() > 0){
            for(View view : nodeViews.values()){
                this.removeView(view);
            }
        }

        if(pathViews!= null && pathViews.size() > 0){
            for(View view : pathViews.values()){
                this.removeView(view);
            }
        }

        System.out.println("QNavigationMapLayer invalidate 4");

        nodeViews = new HashMap<>();
        pathViews = new HashMap<>();
        currentPathSegment = null;
        currentFloorPlanId = currentNode.getFloorPlanId();

        // Only the first segment on this floor is drawn, even if the route returns to the floor
        // later.
        for(QPathSegment pathSegment : route.getPathSegments()){
            if(pathSegment.getFloorPlanId().equals(currentFloorPlanId)){
                currentPathSegment = pathSegment;
                break;
            }
        }

        // Without a matching segment the maps stay empty and no positions are updated.
        if(currentPathSegment == null){
            return;
        }
        System.out.println("QNavigationMapLayer invalidate 3");

        // A source node gets a view only when it is on this floor, and a line only when both ends
        // are on the floor. The end node is added only for the segment's last path. Views are
        // keyed by node id, so a node that repeats gets a single view.
        for(int i = 0; i < currentPathSegment.getPaths().size(); i++){
            QPath path = currentPathSegment.getPaths().get(i);
            QNode startNode = path.getSourceNode();
            QNode endNode = path.getDestinationNode();
            if(startNode.getFloorPlanId().equals(currentPathSegment.getFloorPlanId())){
                nodeViews.put(startNode.getId(), new QNavigationNodeView(this.getContext(), this, path.getSourceNode()));
                if(endNode.getFloorPlanId().equals(currentPathSegment.getFloorPlanId())){
                    pathViews.put(path, new QPathView(this.getContext(), new PointF(startNode.getX(), startNode.getY()), new PointF(endNode.getX(), endNode.getY())));
                }
            }

            if(i == currentPathSegment.getPaths().size() - 1 && endNode.getFloorPlanId().equals(currentPathSegment.getFloorPlanId())){
                nodeViews.put(endNode.getId(), new QNavigationNodeView(this.getContext(), this, endNode));
            }
        }

        System.out.println("QNavigationMapLayer invalidate 2");

        // The highlight is restored on the freshly built view of the current node.
        QNavigationNodeView nodeView = nodeViews.get(currentNode.getId());
        if(nodeView != null){
            if(selectedNodeView != null){
                selectedNodeView.unselect();
            }

            nodeView.select();
            selectedNodeView = nodeView;
        }

        // The pin is created once; on later runs it is detached here and re-added in
        // updateViewLocation.
        if(ivPin == null){
            ivPin = new ImageView(getContext());
            ivPin.setLayoutParams(new FrameLayout.LayoutParams(pinSizePx,pinSizePx));
            ivPin.setImageResource(R.drawable.ic_location);
        }else {
            removeView(ivPin);
        }
        System.out.println("QNavigationMapLayer invalidate 1");
        updateViewLocation();
    }
    @Override
    public void updateViewLocation() {
        if(route == null){
            return;
        }
        // nodeViews is never null when pathViews is set, because invalidate assigns both together.
        if(this.pathViews != null){
            for(Map.Entry<QPath, QPathView> entry : this.pathViews.entrySet()){
                PointF startPoint = this.mapWrapperView.getMap().bitmapToViewCoordinate(entry.getKey().getSourceNode().getX(), entry.getKey().getSourceNode().getY());
                PointF endPoint = this.mapWrapperView.getMap().bitmapToViewCoordinate(entry.getKey().getDestinationNode().getX(), entry.getKey().getDestinationNode().getY());
                entry.getValue().updatePathLocation(startPoint, endPoint);
                if(entry.getValue().getParent() == null){
                    this.addView(entry.getValue());
                }
            }

            for(QNavigationNodeView nodeView : this.nodeViews.values()){
                PointF location = this.mapWrapperView.getMap().bitmapToViewCoordinate(nodeView.getNode().getX(), nodeView.getNode().getY());
                nodeView.updateNodeLocation(location, 0);
                if(nodeView.getParent() == null){
                    this.addView(nodeView);
                }
            }

            // update pin
            QNode lastNode = currentPathSegment.getEndNode();
            // The pin sits with its bottom centre on the segment's end node. With pinSizePx 40 and
            // the node at (200, 300) in view coordinates, the margins are left 180 and top 260.
            PointF location = this.mapWrapperView.getMap().bitmapToViewCoordinate(lastNode.getX(), lastNode.getY());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivPin.getLayoutParams();
            params.leftMargin = (int) (location.x - pinSizePx / 2);
            params.topMargin = (int) (location.y - pinSizePx);
            ivPin.setLayoutParams(params);
            if(ivPin.getParent() == null){
                addView(ivPin);
            }

        }
    }

    /**
     * Returns null for -1 or any index above paths.size(). An index below paths.size() gives that
     * path's source, and paths.size() itself gives the last path's destination.
     */
    private QNode getNode(int index) {
        if (route == null || route.getPaths() == null || index == -1 || index > route.getPaths().size()) {
            return null;
        }

        if (index < route.getPaths().size()) {
            return route.getPaths().get(index).getSourceNode();
        }
        return route.getPaths().get(route.getPaths().size() - 1).getDestinationNode();

    }

    private QNode getCurrentNode() {
        return getNode(selectedNodeIndex);
    }

    @Override
    public boolean isPinToMap() {
        return true;
    }

    @Override
    public void onChangedFloorPlan(QFloorPlan floorPlan) {
        Log.d(TAG, "QNavigationMapLayer onChangedFloorPlan");
        invalidate();
    }

    @Override
    public void onChangeFloorPlanFail() {

    }
}
