/*
 * Shows the map bitmap in a gesture-enabled image view and converts points between view pixels and
 * bitmap pixels. init stores the configs and requests the image, which is set on the view once it
 * is ready. View-to-bitmap uses the inverted image matrix, while bitmap-to-view uses the gesture
 * controller's state matrix. CameraStateBuilder edits a gesture State around the view center so
 * the result can be passed to animateCameraState.
 */
package com.ralvatra.sdk.qtracker.ui.modules.base.mapView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;

import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.views.GestureImageView;

public class MapView extends GestureImageView {
    private static final String TAG = "MapView";
    private MapConfigs mapConfigs;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    public void init(MapConfigs mapConfigs) {
        Log.d(TAG, "OnCreate()");
        this.mapConfigs = mapConfigs;
        updateMap(mapConfigs);
    }

    private void updateMap(@NonNull MapConfigs mapConfigs) {
        mapConfigs.getMapImage(getContext(), new MapConfigs.OnMapImageReadyListener() {
            @Override
            public void onMapImageReady(Bitmap bitmap) {
                Log.d(TAG, "onMapImageReady!!!!!!");
                setImageBitmap(bitmap);
            }
        });
    }

    /**
     * The ints divide before conversion, so a 1081-pixel-wide view gives x = 540.
     */
    public PointF centerPoint() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        return new PointF(viewWidth / 2, viewHeight / 2);
    }

    public PointF centerPointInBitmap() {
        return viewToBitmapCoordinate(centerPoint());
    }

    /**
     * If invert fails, the inverse keeps its identity values and the point comes back unchanged.
     */
    public PointF viewToBitmapCoordinate(float viewX, float viewY) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] pts = new float[2];
        pts[0] = viewX;
        pts[1] = viewY;
        inverse.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    public PointF viewToBitmapCoordinate(PointF viewPoint) {
        return viewToBitmapCoordinate(viewPoint.x, viewPoint.y);
    }

    public PointF bitmapToViewCoordinate(PointF bitmapPoint) {
        return bitmapToViewCoordinate(bitmapPoint.x, bitmapPoint.y);
    }

    public PointF bitmapToViewCoordinate(float bitmapX, float bitmapY) {
        float[] pts = new float[2];
        pts[0] = bitmapX;
        pts[1] = bitmapY;
        getMapMatrix().mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    /**
     * Writes the controller's current state into a new matrix, so changing the returned matrix
     * does not move the map.
     */
    public Matrix getMapMatrix() {
        Matrix matrix = new Matrix();
        getController().getState().get(matrix);
        return matrix;
    }

    public void animateCameraState(@NonNull State state) {
        getController().animateStateTo(state);
    }

    /**
     * The single-argument constructor works on a copy of the current state, while the two-argument
     * one edits the given State itself; build returns that same object.
     */
    public static class CameraStateBuilder {
        private State state;
        private MapView mapView;

        public CameraStateBuilder(MapView mapView) {
            this.mapView = mapView;
            this.state = mapView.getController().getState().copy();
        }

        public CameraStateBuilder(MapView mapView, State state) {
            this.state = state;
            this.mapView = mapView;
        }

        /**
         * Shifts the state so the given bitmap point lands on the view center: with the center at
         * (540, 960) and the point drawn at (700, 900), dx = -160 and dy = 60. The point's
         * position comes from the view's live state, not from this builder's state.
         */
        public CameraStateBuilder translateTo(PointF bitmapPoint) {
            PointF currentCenter = mapView.centerPoint();
            PointF targetFocus = mapView.bitmapToViewCoordinate(bitmapPoint.x, bitmapPoint.y);
            Log.d(TAG, "translateTo, center=" + currentCenter + ", focus=" + targetFocus);
            float dx = currentCenter.x - targetFocus.x,
                    dy = currentCenter.y - targetFocus.y;
            state.translateBy(dx, dy);
            return this;
        }

        /**
         * Rotation and zoom both pivot on the view center, so a point placed there by translateTo
         * stays centered.
         */
        public CameraStateBuilder rotateTo(float angle) {
            this.state.rotateTo(angle, mapView.centerPoint().x, mapView.centerPoint().y);
            return this;
        }

        public CameraStateBuilder zoomTo(float zoom) {
            this.state.zoomTo(zoom, mapView.centerPoint().x, mapView.centerPoint().y);
            return this;
        }

        public State build() {
            return this.state;
        }
    }
}
