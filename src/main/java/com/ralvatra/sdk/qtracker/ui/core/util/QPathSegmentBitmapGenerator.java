/*
 * Renders one cropped floor-plan image per route segment, draws that segment's path and an end pin
 * on it, and reports the images in segment order. run asks the bitmap manager for each segment's
 * floor-plan image. Each successful download spawns a thread that fits a 4:3 box around the
 * segment's nodes, pads it, clamps it to the image, crops, draws and stores the result. A counter
 * guarded by the generator's monitor fires the success callback once every segment has a crop,
 * while a download error reports failure instead.
 */
package com.ralvatra.sdk.qtracker.ui.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;
import com.calvetra.sdk.qtracker.core.model.location.path.QPath;
import com.calvetra.sdk.qtracker.core.model.location.path.QPathSegment;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.calvetra.sdk.qtracker.data.iface.QBitmapManager;
import com.calvetra.sdk.qtracker.data.listener.QDataCallback;
import com.calvetra.sdk.qtracker.ui.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class QPathSegmentBitmapGenerator implements Runnable {

    private static final String TAG = QPathSegmentBitmapGenerator.class.getSimpleName();

    public interface PathSegmentBitmapGeneratorListener {

        void onPathSegmentBitmapGenerationSuccess(long requestId, QRoute route, List<Bitmap> bitmaps);
        void onPathSegmentBitmapGenerationFail(long requestId);
    }

    /**
     * Padding is added on each side of the crop. Padding and pin size are dp values converted in
     * the constructor, the stroke width is used as raw pixels, and the proportion is width over
     * height, that is 4:3.
     */
    private static final int PATH_SEGMENT_BITMAP_PADDING_DP = 30;
    private static final int PATH_SEGMENT_BITMAP_PIN_SIZE_DP = 10;
    private static final int PATH_SEGMENT_BITMAP_PATH_STROKE_WIDTH = 8;
    private static final double PATH_SEGMENT_BITMAP_PROPORTION = 4.0 / 3.0;

    private long requestId;
    private QRoute route;
    private LinkedHashMap<QPathSegment, Bitmap> bitmaps;
    /**
     * Counts the segments whose crop is stored; the drawing threads increment it only while
     * holding the lock on this generator.
     */
    private int completed;
    private QBitmapManager bitmapManager;
    private PathSegmentBitmapGeneratorListener listener;
    private Bitmap pinBitmap;
    private float paddingPx;
    private int pathLineColor;
    /**
     * Drawing threads started so far, kept so that stop can interrupt them.
     */
    private List<Thread> threads;
    private int pinBitmapSize;

    public QPathSegmentBitmapGenerator(Context context, long requestId, String id, QRoute route,
                                       PathSegmentBitmapGeneratorListener listener) {
        this.requestId = requestId;
        this.route = route;
        this.listener = listener;
        this.threads = new ArrayList<>();

        // Keyed by segment so the result follows segment order, one crop for each segment even
        // when two segments share a floor plan.
        this.bitmaps = new LinkedHashMap<>();
        for (QPathSegment pathSegment : this.route.getPathSegments()) {
            this.bitmaps.put(pathSegment, null);

            // Fetched again on each pass; with no segments it stays unset, and run never touches
            // it then because it only uses it inside the same per-segment loop.
            bitmapManager = QTrackerCache.selectedInstance
                    .obtainDataManager(context).getBitmapManager();
        }

        pinBitmapSize = (int)DimenUtil.convertDpToPixel(PATH_SEGMENT_BITMAP_PIN_SIZE_DP, context);
        pinBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pin);
        pinBitmap = Bitmap.createScaledBitmap(pinBitmap, pinBitmapSize, pinBitmapSize, false);

        paddingPx = DimenUtil.convertDpToPixel(PATH_SEGMENT_BITMAP_PADDING_DP, context);
        pathLineColor = context.getResources().getColor(R.color.map_path_color);

        completed = 0;
    }

    @Override
    public void run() {
        // One download is requested per segment, for the image of that segment's floor plan. Each
        // success goes to its own drawing thread. Each error reports failure for this request, and
        // success can then never fire because that segment never counts as completed.
        for (final QPathSegment pathSegment : route.getPathSegments()) {
            bitmapManager.downloadAsBitmap(
                    QProjectCache.getInstance().getFloorPlan(pathSegment.getFloorPlanId()).getImageId(),
                    new QDataCallback<Bitmap>() {

                        @Override
                        public void onSuccess(Bitmap response) {
                            generateBitmap(pathSegment, response);
                        }

                        @Override
                        public void onError(int errorCode) {
                            if (listener != null) {
                                listener.onPathSegmentBitmapGenerationFail(requestId);
                            }
                        }
                    });
        }

        // For a route with no segments the count is already 0 of 0 here, so success fires at once
        // with an empty list.
        checkCompleted();
    }

    /**
     * Interrupts the drawing threads started so far; any downloads still pending are not touched
     * here.
     */
    public void stop() {
        for (Thread thread : threads) {
            thread.interrupt();
        }
    }

    private void generateBitmap(QPathSegment pathSegment, Bitmap floorPlanBitmap) {

        // Cropping and drawing run off the caller's thread, one thread per downloaded floor plan.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Rect bound = new Rect();
                Log.d(TAG, pathSegment.getFloorPlanId()+" vvvvvvvvvvvvvvvvvvvvvvvvvvvv");

                int i;
                for (i = 0; i < pathSegment.getPaths().size(); i++) {
                    QPath path = pathSegment.getPaths().get(i);
                    Log.d(TAG, "Path id: " + path.getId() + ", from: " + path.getSourceNode().getNodeNumber() +
                            ", to: " + path.getDestinationNode().getNodeNumber());
                    // The first path's source seeds the bound as the smallest whole-pixel box
                    // around that point. After that only destinations on this segment's floor plan
                    // widen it, so nodes on another floor are left out.
                    if (i == 0) {
                        QNode sourceNode = path.getSourceNode();
                        bound.left = (int) Math.floor(sourceNode.getX());
                        bound.top = (int) Math.floor(sourceNode.getY());
                        bound.right = (int) Math.ceil(sourceNode.getX());
                        bound.bottom = (int) Math.ceil(sourceNode.getY());
                    }

                    QNode destinationNode = path.getDestinationNode();
                    if (destinationNode.getFloorPlanId().equals(pathSegment.getFloorPlanId())) {
                        if (destinationNode.getX() < bound.left) {
                            bound.left = (int) Math.floor(destinationNode.getX());
                        } else if (destinationNode.getX() > bound.right) {
                            bound.right = (int) Math.ceil(destinationNode.getX());
                        }

                        if (destinationNode.getY() < bound.top) {
                            bound.top = (int) Math.floor(destinationNode.getY());
                        } else if (destinationNode.getY() > bound.bottom) {
                            bound.bottom = (int) Math.ceil(destinationNode.getY());
                        }
                    }
                }
                Log.d(TAG, pathSegment.getFloorPlanId()+" ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");

                // Grow the bound so that it matches the bitmap proportion
                int incWidth = 0, incHeight = 0;
                // When width over height is above 4:3 the height grows, otherwise the width grows;
                // a 400 by 100 box gets 200 more height and ends up 400 by 300. A box with no
                // height gives infinity and takes the first branch, and an empty box gives NaN and
                // grows in neither direction.
                double pathBboxProportion = (double) bound.width() / (double) bound.height();
                if (pathBboxProportion > PATH_SEGMENT_BITMAP_PROPORTION) {
                    incHeight = (int) Math.ceil(bound.width() / PATH_SEGMENT_BITMAP_PROPORTION -
                            bound.height());
                } else if (pathBboxProportion < PATH_SEGMENT_BITMAP_PROPORTION) {
                    incWidth = (int) Math.ceil(bound.height() * PATH_SEGMENT_BITMAP_PROPORTION -
                            bound.width());
                }

                // First grows to the 4:3 shape, then adds paddingPx on every side; the equal
                // padding on both axes and the clamping to the image can each leave the final crop
                // slightly off 4:3.
                extendBound(bound, incWidth, incHeight, floorPlanBitmap);
                extendBound(bound, (int) paddingPx * 2, (int) paddingPx * 2, floorPlanBitmap);

                Bitmap crop = Bitmap.createBitmap(floorPlanBitmap, bound.left, bound.top,
                        bound.width(), bound.height());
                Canvas canvas = new Canvas(crop);
                List<QPath> paths = pathSegment.getPaths();
                Paint pathPaint = getPathPaint();

                // Only paths with both ends on this segment's floor plan are drawn, shifted by the
                // bound's top-left corner into crop coordinates, and the last one drawn gets the
                // pin.
                QPath lastPath = null;
                if (paths.size() > 0) {
                    for (i = 0; i < paths.size(); i++) {
                        QNode from = paths.get(i).getSourceNode();
                        QNode to = paths.get(i).getDestinationNode();
                        if (from.getFloorPlanId().equals(to.getFloorPlanId()) &&
                                pathSegment.getFloorPlanId().equals(from.getFloorPlanId())) {
                            lastPath = paths.get(i);
                            canvas.drawLine(from.getX() - bound.left, from.getY() - bound.top,
                                    to.getX() - bound.left, to.getY() - bound.top, pathPaint);
                        }
                    }

                    if (lastPath != null) {
                        // The pin is centred horizontally on the node, with its bottom edge on the
                        // node.
                        canvas.drawBitmap(pinBitmap, lastPath.getDestinationNode().getX() -
                                        bound.left - (pinBitmapSize / 2f),
                                lastPath.getDestinationNode().getY() - bound.top - pinBitmapSize,
                                null);
                    }
                }

                // Success fires once completed reaches the segment count. The drawing threads
                // finish concurrently, so the count and its check are taken under one lock.
                synchronized (QPathSegmentBitmapGenerator.this) {
                    // Putting a key that is already in a LinkedHashMap keeps its place, so the
                    // crops still come out in segment order.
                    bitmaps.put(pathSegment, crop);

                    completed++;
                    // When this is the last segment, the success callback runs here on this
                    // drawing thread while the lock is held, not on the UI thread.
                    checkCompleted();
                }
            }
        });

        threads.add(thread);
        thread.start();
    }

    private Paint getPathPaint() {
        // Each drawing thread gets its own new Paint, so no Paint is shared between threads.
        Paint paint = new Paint();
        paint.setStrokeWidth(PATH_SEGMENT_BITMAP_PATH_STROKE_WIDTH);
        paint.setColor(pathLineColor);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(PATH_SEGMENT_BITMAP_PATH_STROKE_WIDTH));

        return paint;
    }

    /**
     * Splits each increment between the two sides. When the top or left side has less room than
     * half, that edge is pinned at 0 and the rest goes to the other side, so a 200 px height
     * increase with top at 50 gives top 0 and bottom plus 150. Integer halving drops one pixel
     * from an odd increment, so 201 grows the box by 200.
     */
    private void extendBound(Rect bound, int incWidth, int incHeight, Bitmap bitmap) {
        if (bound.top < incHeight / 2) {
            incHeight -= bound.top;
            bound.top = 0;
            bound.bottom += incHeight;
        } else {
            bound.top -= incHeight / 2;
            bound.bottom += incHeight / 2;
        }

        if (bound.left < incWidth / 2) {
            incWidth -= bound.left;
            bound.left = 0;
            bound.right += incWidth;
        } else {
            bound.left -= incWidth / 2;
            bound.right += incWidth / 2;
        }

        normalizeBound(bound, bitmap);
    }

    /**
     * Shifts a box that overruns the image back inside it before cutting off any overflow. A box
     * from 700 to 1100 on a 1000 px wide image moves to 600 to 1000 and keeps its width; the box
     * is clipped only once its left edge reaches 0.
     */
    private void normalizeBound(Rect bound, Bitmap bitmap) {

        int dif;
        if (bound.left < 0) {
            bound.right -= bound.left;
            bound.left = 0;
        }

        if (bound.top < 0) {
            bound.bottom -= bound.top;
            bound.top = 0;
        }

        if (bound.right > bitmap.getWidth()) {
            if (bound.left > 0) {
                dif = bound.right - bitmap.getWidth();
                dif = Math.min(bound.left, dif);
                bound.left -= dif;
            }

            bound.right = bitmap.getWidth();
        }

        if (bound.bottom > bitmap.getHeight()) {
            if (bound.top > 0) {
                dif = bound.bottom - bitmap.getHeight();
                dif = Math.min(bound.top, dif);
                bound.top -= dif;
            }

            bound.bottom = bitmap.getHeight();
        }
    }

    /**
     * Fires only once the counter equals the segment count, and hands over a new list of the map's
     * values in segment order.
     */
    private void checkCompleted() {
        if (completed == route.getPathSegments().size()) {
            if (listener != null) {
                listener.onPathSegmentBitmapGenerationSuccess(requestId,
                        route, new ArrayList<>(bitmaps.values()));
            }
        }
    }
}
