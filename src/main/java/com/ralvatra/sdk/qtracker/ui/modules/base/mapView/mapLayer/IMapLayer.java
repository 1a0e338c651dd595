/*
 * Base class for overlay views stacked on a MapWrapperView. Each layer fills its parent, keeps a
 * reference to the wrapper it was attached to, and receives the wrapper's gesture callbacks.
 * Subclasses decide whether they follow the map and how they reposition themselves.
 */
package com.ralvatra.sdk.qtracker.ui.modules.base.mapView.mapLayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alexvasilkov.gestures.GestureController;
import com.ralvatra.sdk.qtracker.ui.modules.base.mapView.MapWrapperView;

public abstract class IMapLayer extends FrameLayout implements GestureController.OnGestureListener {
    protected MapWrapperView mapWrapperView;
    protected boolean isVisible;

    public IMapLayer(Context context) {
        super(context);
        construct();
    }

    public IMapLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct();
    }

    public IMapLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct();
    }

    private void construct() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void attach(MapWrapperView mapWrapperView) {
        this.mapWrapperView = mapWrapperView;
    }

    /**
     * True only once the wrapper has both set the reference and added this view as a child; until
     * then the wrapper's invalidate attaches and adds it.
     */
    public boolean isAttachedToWrapper() {
        return this.getParent() != null && mapWrapperView != null;
    }

    public abstract boolean isPinToMap();

    public abstract void updateViewLocation();

    @Override
    public void onDown(MotionEvent e) {

    }

    @Override
    public void onUpOrCancel(MotionEvent e) {

    }

    /**
     * Returning false leaves the event unhandled, so the wrapper offers it to the next layer.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }
}
