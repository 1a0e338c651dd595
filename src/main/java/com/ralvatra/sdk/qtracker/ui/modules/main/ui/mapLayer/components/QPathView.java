/*
 * A straight path segment drawn as a thin bar. The bar is sized to the distance between two view
 * points, rotated about its top-left corner to point from start to end, and shifted so its centre
 * line passes through start. updatePathLocation must be called again whenever the map moves,
 * because all geometry comes from the points passed in.
 */
package com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.components;

import android.content.Context;
import android.graphics.PointF;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvatra.sdk.qtracker.ui.core.util.DimenUtil;
import com.ralvatra.sdk.qtracker.ui.core.util.QRouteUtils;
import com.calvetra.sdk.qtracker.ui.R;

public class QPathView extends RelativeLayout {

    private static final String TAG = "QPathView";
    private static final int PATH_STROKE_THICK_DP = 4;

    private final int pathThickPx;

    private PointF startPoint;
    private PointF endPoint;

    public QPathView(Context context, PointF startPoint, PointF endPoint) {
        super(context);

        inflate(getContext(), R.layout.navigation_path, this);

        this.startPoint = startPoint;
        this.endPoint = endPoint;

        pathThickPx = (int) DimenUtil.convertDpToPixel(PATH_STROKE_THICK_DP, context);
    }

    public void updatePathLocation(PointF start, PointF end) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        double displacement = QRouteUtils.getDisplacement(start, end);
        // Pivot at the top-left corner, so the rotation turns the bar around the margin point,
        // which is near start.
        setPivotX(0);
        setPivotY(0);
        setRotation((float) getPathAngle(start, end));

        // The view gets no layout params until the first call, so that call creates them.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams((int) displacement, pathThickPx);
        } else {
            layoutParams.width = (int) displacement;
            layoutParams.height = pathThickPx;
        }

        // The thickness offset shifts the corner so the bar's centre line, not its edge, runs
        // through start.
        layoutParams.leftMargin = (int) (start.x + getXOffset(getRotation()));
        layoutParams.topMargin = (int) (start.y + getYOffset(getRotation()));

        setLayoutParams(layoutParams);
    }

    private double getPathAngle(PointF start, PointF end) {
        // atan2 of start minus end gives the angle from end to start; taking away 180 degrees
        // turns it round to point from start to end, and the loop brings it into 0..360. Example:
        // start (0,0) and end (0,10) give -90, then -270, then 90.
        double angleRad = Math.atan2(start.y - end.y, start.x - end.x);
        double angleDeg = Math.toDegrees(angleRad) - 180;
        while (angleDeg < 0) {
            angleDeg += 360;
        }

        return angleDeg;
    }

    private int getXOffset(double degree) {
        // Moves the corner half the thickness against the bar's normal. Example: angle 0 and 8 px
        // thickness give x 0 and y -4, so the bar covers y -4 to 4 around start.
        return (int) (pathThickPx * Math.cos(Math.toRadians(degree - 90)) / 2.0);
    }

    private int getYOffset(double degree) {
        return (int) (pathThickPx * Math.sin(Math.toRadians(degree - 90)) / 2.0);
    }
}
