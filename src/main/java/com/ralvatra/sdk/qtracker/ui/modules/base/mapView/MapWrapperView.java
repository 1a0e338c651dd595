/*
 * Hosts a MapView plus overlay layers in one frame and relays the map's gesture controller events
 * to those layers. construct creates the map view and registers this view as its state and gesture
 * listener. Children are added lazily in the overridden invalidate, so the map sits first and the
 * layers stack above it in the order they were added. Camera changes reposition pinned layers, and
 * gestures reach the layers in the order they were added.
 */
package com.ralvatra.sdk.qtracker.ui.modules.base.mapView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;
import com.ralvatra.sdk.qtracker.ui.modules.base.mapView.mapLayer.IMapLayer;

import java.util.ArrayList;

public class MapWrapperView extends FrameLayout implements GestureController.OnStateChangeListener, GestureController.OnGestureListener {
    private static final String TAG = "MapWrapperView";
    private MapView mapView;
    private ArrayList<IMapLayer> mapLayers;

    public MapWrapperView(Context context) {
        super(context);
        construct();
    }

    public MapWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct();
    }

    public MapWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct();
    }

    private void construct() {
        mapLayers = new ArrayList<>();
        mapView = new MapView(getContext());
        mapView.getController().addOnStateChangeListener(this);
        mapView.getController().setOnGesturesListener(this);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.invalidate();
    }

    /**
     * attach is called here, and the layer then joins the view tree in invalidate, because
     * isAttachedToWrapper also needs a parent.
     */
    public void addMapLayer(IMapLayer layer) {
        this.mapLayers.add(layer);
        layer.attach(this);
        this.invalidate();
    }

    public void animateCameraState(@NonNull State state) {
        mapView.animateCameraState(state);
    }

    // Adds the map view and any layers not yet attached as children before redrawing.
    @Override
    public void invalidate() {
        // The fields are null until construct() assigns them, so these checks let invalidate run
        // earlier without touching them. getParent shows whether the map view was already added,
        // so it is added only once.
        if (null != mapView && !mapView.isAttached()) addView(mapView);
        if (null != mapLayers) {
            for (int i = 0; i < mapLayers.size(); i++) {
                IMapLayer layer = mapLayers.get(i);
                // A layer without a parent or without a wrapper reference is attached and added
                // here; a layer that was already added is skipped.
                if (!layer.isAttachedToWrapper()) {
                    layer.attach(this);
                    addView(layer);
                }
            }
        }
        super.invalidate();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    /**
     * Passes the configs to the map view, which stores them and starts loading the image.
     */
    public void onCreate(MapConfigs configs) {
        mapView.init(configs);
    }

    public MapView getMap() {
        return this.mapView;
    }

    @Override
    public void onStateChanged(State state) {
        updateMapLayers();
    }

    @Override
    public void onStateReset(State oldState, State newState) {
        updateMapLayers();
    }


    /**
     * Runs on every state change and reset; only layers that report isPinToMap are asked to move
     * with the map.
     */
    private void updateMapLayers() {
        if (null != mapView && null != mapLayers) {
            for (int i = 0; i < mapLayers.size(); i++) {
                IMapLayer layer = mapLayers.get(i);
                if (layer.isPinToMap()) layer.updateViewLocation();
            }
        }
    }

    /**
     * Notification events reach every layer, whereas the boolean events below stop at the first
     * layer that returns true, so earlier layers take priority.
     */
    @Override
    public void onDown(MotionEvent e) {
        for (IMapLayer layer : mapLayers)
            layer.onDown(e);
    }

    @Override
    public void onUpOrCancel(MotionEvent e) {
        for (IMapLayer layer : mapLayers)
            layer.onUpOrCancel(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        for (IMapLayer layer : mapLayers)
            if (layer.onSingleTapUp(event)) return true;
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        Log.d(TAG, "onSingleTapConfirmed: " + event.getX() + ", " + event.getY());
        for (IMapLayer layer : mapLayers)
            if (layer.onSingleTapConfirmed(event)) return true;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        for (IMapLayer layer : mapLayers)
            layer.onLongPress(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        for (IMapLayer layer : mapLayers)
            if (layer.onDoubleTap(event)) return true;
        return false;
    }
}
