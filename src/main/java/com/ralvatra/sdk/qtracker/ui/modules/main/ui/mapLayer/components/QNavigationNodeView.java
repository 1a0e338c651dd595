/*
 * A fixed 10 dp dot for a navigation node, centred on the node's on-screen point and given its
 * place by QNavigationMapLayer. It is always reported as shown, it ignores the zoom scale, and
 * selection only swaps its image.
 */
package com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.components;

import android.content.Context;
import android.graphics.PointF;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvatra.sdk.qtracker.ui.core.util.DimenUtil;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.QNavigationMapLayer;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;
import com.calvetra.sdk.qtracker.ui.R;

public class QNavigationNodeView extends RelativeLayout implements IQNodeView {
    public static final int NODE_SIZE_DP = 10;
    private static final String TAG = "QNavigationNodeView";

    private QNode node;
    private QNavigationMapLayer mapLayer;

    private final int nodeSizePx;
    private ImageView ivNode;

    public QNavigationNodeView(Context context, QNavigationMapLayer mapLayer, QNode node) {
        super(context);

        inflate(getContext(), R.layout.navigation_node, this);

        // Converts the size to pixels once, when the view is built; the same value sets the layout
        // size and centres the dot.
        nodeSizePx = (int) DimenUtil.convertDpToPixel(NODE_SIZE_DP, getContext());
        setLayoutParams(new FrameLayout.LayoutParams(nodeSizePx, nodeSizePx));

        this.mapLayer = mapLayer;
        this.node = node;

        // Get views.
        ivNode = findViewById(R.id.iv_node);
    }

    @Override
    public boolean isShown() {
        // The dot has no zoom limits, so a tap on it is always counted.
        return true;
    }

    @Override
    public QNode getNode() {
        return node;
    }

    /**
     * Update location to this node point on map screen.
     *
     * @param viewPoint location parent coordinate
     */
    @Override
    public void updateNodeLocation(PointF viewPoint, double ignored) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        // Half the size is taken off each margin to centre the dot. Example: 30 px at (100, 50)
        // gives margins 85 and 35.
        layoutParams.leftMargin = (int) (viewPoint.x - nodeSizePx / 2.0);
        layoutParams.topMargin = (int) (viewPoint.y - nodeSizePx / 2.0);

        setLayoutParams(layoutParams);
    }

    @Override
    public void select() {
        // Selection only changes the drawable; the dot's size stays the same.
        ivNode.setImageResource(R.drawable.navigation_node_selected);
    }

    @Override
    public void unselect() {
        ivNode.setImageResource(R.drawable.navigation_node);
    }
}
