/*
 * A map marker for one entity node: a coloured category icon with the node's name under it, which
 * grows when selected. QNodeMapLayer builds it from the layer's config and then calls
 * updateNodeLocation on every map change. That call shows or hides the marker by zoom and moves it
 * so the icon centre sits on the node's point. select and unselect swap the category bitmap and
 * animate the icon size. Each animation frame places the marker again using the last stored point
 * and scale.
 */
package com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.components;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatra.sdk.qtracker.ui.core.QNodeMapLayerConfig;
import com.ralvatra.sdk.qtracker.ui.core.util.QAnimationUtils;
import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.ralvatra.sdk.qtracker.ui.local.model.QPoiInfo;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.QNodeMapLayer;
import com.calvetra.sdk.qtracker.core.model.category.QCategory;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;
import com.calvetra.sdk.qtracker.ui.R;

public class QEntityNodeView extends RelativeLayout implements IQNodeView {

    private static final String TAG = "QEntityNodeView";

    private QEntityNode entityNode;
    private QNodeMapLayer nodeMapLayer;
    private boolean isSelected;

    /**
     * The last point and scale passed to updateNodeLocation, kept so the size animations can
     * re-centre the marker on every frame.
     */
    private PointF currentViewPoint;
    private double currentBitmapScale;

    // Widgets
    private ConstraintLayout iconLayout;
    private ImageView ivCategoryBg;
    private ImageView ivCategoryImg;
    private TextView tvNodeName;

    private QNodeMapLayerConfig config;
    /**
     * Set by each updateNodeLocation; the layer only lets a tap select a marker when this is true.
     */
    private boolean isShown;

    public QEntityNodeView(Context context, QNodeMapLayer nodeMapLayer, QEntityNode node) {
        super(context);

        // Get reference
        this.nodeMapLayer = nodeMapLayer;
        this.entityNode = node;
        this.config = nodeMapLayer.getConfig();

        // Construct layout
        construct();
    }

    private void construct() {
        // Inflate and init components
        inflate(getContext(), R.layout.node_entity, this);

        isSelected = false;

        // Set node layout size
        int baseNodeSize = Math.max(config.getEntityNodeSizePx(), config.getNodeNameWidthPx());
        // The marker is as wide as the larger of the icon and the name label, so both fit. Its
        // height wraps the content.
        setLayoutParams(new FrameLayout.LayoutParams(baseNodeSize, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Get entity category
        String categoryId = entityNode.getPoi().getCategory().getId();
        // The category comes from the project cache using the POI's category id; the same lookup
        // is repeated in select and unselect.
        QCategory category = QProjectCache.getInstance().getCategories().get(categoryId);
        QPoiInfo entity = new QPoiInfo(entityNode);

        // Set category icon
        iconLayout = findViewById(R.id.layout_icon);
        LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) iconLayout.getLayoutParams();
        iconLayoutParams.width = config.getEntityNodeSizePx();
        iconLayoutParams.height = config.getEntityNodeSizePx();
        iconLayout.setLayoutParams(iconLayoutParams);

        // Set node name label
        tvNodeName = findViewById(R.id.tv_node_name);
        LinearLayout.LayoutParams tvNameParams = (LinearLayout.LayoutParams) tvNodeName.getLayoutParams();
        tvNameParams.width = config.getNodeNameWidthPx();
        tvNameParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvNodeName.setLayoutParams(tvNameParams);
        tvNodeName.setText(entity.getName());

        // Set background
        ivCategoryBg = findViewById(R.id.iv_bg);
        // The icon background is tinted with the category group's colour string; Color.parseColor
        // throws IllegalArgumentException if it cannot parse it.
        ivCategoryBg.setColorFilter(Color.parseColor(category.getGroup().getColor()));

        // Set category image
        ivCategoryImg = findViewById(R.id.iv_category);
        // Unselected markers show the category's small bitmap, and selected ones show the full
        // bitmap.
        ivCategoryImg.setImageBitmap(category.getSmallBitmap());
    }

    /**
     * The node is shown when the scale is at least its zoom (if set) and at most its maximum zoom
     * (if set). Example: zoom 2 and maximum 5 hide it at 1, show it at 3 and hide it at 6.
     */
    private boolean isShowNode(double bitmapScale) {
        QPoiInfo entity = new QPoiInfo(entityNode);

        if (entity.getZoomMax() == null) {
            return entity.getZoom() == null || entity.getZoom() <= bitmapScale;
        }

        return bitmapScale <= entity.getZoomMax() && (entity.getZoom() == null || entity.getZoom() <= bitmapScale);
    }

    @Override
    public boolean isShown() {
        return isShown;
    }

    @Override
    public QEntityNode getNode() {
        return entityNode;
    }

    /**
     * Update location to this entity node point on map screen.
     *
     * @param viewPoint location parent coordinate
     */
    @Override
    public void updateNodeLocation(PointF viewPoint, double bitmapScale) {
        this.currentViewPoint = viewPoint;
        this.currentBitmapScale = bitmapScale;

        /* Adjust visibility, if !isShowNode => hide node view */
        if (isShowNode(bitmapScale)) {
            // The flag is set before the view moves, so a tap check right after this call already
            // sees the new state.
            isShown = true;

            setVisibility(View.VISIBLE);

            // Translate node to new location
            int leftMarginOffset = getInstantLeftMarginOffset();
            int topMarginOffset = getInstantTopMarginOffset();

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.leftMargin = (int) viewPoint.x - leftMarginOffset;
            layoutParams.topMargin = (int) viewPoint.y - topMarginOffset;

            setLayoutParams(layoutParams);
        } else {
            isShown = false;

            // GONE rather than INVISIBLE, so a hidden marker takes no layout space.
            setVisibility(View.GONE);
        }
    }

    @Override
    public void select() {
        // Repeated calls are ignored, so the grow animation does not restart.
        if (isSelected) return;

        isSelected = true;

        // Get entity category
        String categoryId = entityNode.getPoi().getCategory().getId();
        QCategory category = QProjectCache.getInstance().getCategories().get(categoryId);
        ivCategoryImg.setImageBitmap(category.getBitmap());

        // Update node layout size
        Animator selectAnimator = QAnimationUtils.getValueAnimator(iconLayout, 0f, 1f, new QAnimationUtils.OnValueAnimatorUpdateListener() {
            @Override
            public void onValueUpdate(View view, float percentage) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Size goes linearly from the normal to the selected size as percentage goes from
                // 0 to 1. Example: 40 to 60 px gives 50 px at 0.5.
                layoutParams.width = (int) (config.getEntityNodeSizePx() + (config.getSelectedEntityNodeSizePx() - config.getEntityNodeSizePx()) * percentage);
                layoutParams.height = (int) (config.getEntityNodeSizePx() + (config.getSelectedEntityNodeSizePx() - config.getEntityNodeSizePx()) * percentage);
                view.setLayoutParams(layoutParams);

                // Re-centres on every frame, because the margin offsets depend on the icon size,
                // which is changing.
                updateNodeLocation(currentViewPoint, currentBitmapScale);
            }
        });

        selectAnimator.setInterpolator(new AccelerateInterpolator());
        selectAnimator.setDuration(200);
        selectAnimator.start();
    }

    @Override
    public void unselect() {
        // Repeated calls are ignored, so the shrink animation does not restart.
        if (!isSelected) return;

        isSelected = false;

        // Get entity category
        String categoryId = entityNode.getPoi().getCategory().getId();
        QCategory category = QProjectCache.getInstance().getCategories().get(categoryId);
        ivCategoryImg.setImageBitmap(category.getSmallBitmap());

        // Update node layout size
        Animator unselectAnimator = QAnimationUtils.getValueAnimator(iconLayout, 0f, 1f, new QAnimationUtils.OnValueAnimatorUpdateListener() {
            @Override
            public void onValueUpdate(View view, float percentage) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // The reverse of select. Example: 60 to 40 px gives 50 px at 0.5.
                layoutParams.width = (int) (config.getSelectedEntityNodeSizePx() - (config.getSelectedEntityNodeSizePx() - config.getEntityNodeSizePx()) * percentage);
                layoutParams.height = (int) (config.getSelectedEntityNodeSizePx() - (config.getSelectedEntityNodeSizePx() - config.getEntityNodeSizePx()) * percentage);
                view.setLayoutParams(layoutParams);

                updateNodeLocation(currentViewPoint, currentBitmapScale);
            }
        });

        unselectAnimator.setInterpolator(new AccelerateInterpolator());
        unselectAnimator.setDuration(200);
        unselectAnimator.start();
    }

    /**
     * Uses the icon width as it is right now, which may be partway through an animation, and keeps
     * it no smaller than the name width, which matches the marker's own width.
     */
    private int getInstantLeftMarginOffset() {
        int iconSize = iconLayout.getLayoutParams().width;
        int baseSize = Math.max(iconSize, config.getNodeNameWidthPx());

        return baseSize / 2;
    }

    /**
     * Only the icon height counts, because the name label lies below the icon and the point must
     * sit at the icon centre.
     */
    private int getInstantTopMarginOffset() {
        int iconSize = iconLayout.getLayoutParams().height;

        return iconSize / 2;
    }
}
