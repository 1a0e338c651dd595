/*
 * Holds the drawing sizes for entity, selected-entity and walkable map nodes plus the width of
 * node names. Each size is kept both in dp and as an int pixel value, which its setter converts
 * with the stored Context. The constructor seeds defaults of 25, 40, 10 and 80 dp with selection
 * off. The nested Builder edits one such instance in place and hands that same instance back from
 * build.
 */
package com.ralvatra.sdk.qtracker.ui.core;

import android.content.Context;

import com.ralvatra.sdk.qtracker.ui.core.util.DimenUtil;

public class QNodeMapLayerConfig {

    /**
     * Every dp setter converts through this context, so it has to be set before any of them runs.
     */
    private Context context;
    private float entityNodeSizeDp;
    private int entityNodeSizePx;
    private float selectedEntityNodeSizeDp;
    private int selectedEntityNodeSizePx;
    private float walkableNodeSizeDp;
    private int walkableNodeSizePx;
    private float nodeNameWidthDp;
    private int nodeNameWidthPx;
    private boolean isEnableEntityNodeSelection;

    public QNodeMapLayerConfig(Context context) {
        // Assigned before the default setters below because each of them converts dp to pixels
        // through this context.
        this.context = context;
        setEntityNodeSizeDp(25);
        setSelectedEntityNodeSizeDp(40);
        setWalkableNodeSizeDp(10);
        setNodeNameWidthDp(80);
        setEnableEntityNodeSelection(false);
    }

    public float getEntityNodeSizeDp() {
        return entityNodeSizeDp;
    }

    public void setEntityNodeSizeDp(float entityNodeSizeDp) {
        this.entityNodeSizeDp = entityNodeSizeDp;
        // The pixel copy is computed once here, not on each read; the int cast drops any fraction,
        // so 37.9 pixels becomes 37.
        this.entityNodeSizePx = (int)DimenUtil.convertDpToPixel(entityNodeSizeDp, context);
    }

    public float getSelectedEntityNodeSizeDp() {
        return selectedEntityNodeSizeDp;
    }

    public void setSelectedEntityNodeSizeDp(float selectedEntityNodeSizeDp) {
        this.selectedEntityNodeSizeDp = selectedEntityNodeSizeDp;
        this.selectedEntityNodeSizePx = (int)DimenUtil.convertDpToPixel(selectedEntityNodeSizeDp, context);
    }

    public float getWalkableNodeSizeDp() {
        return walkableNodeSizeDp;
    }

    public void setWalkableNodeSizeDp(float walkableNodeSizeDp) {
        this.walkableNodeSizeDp = walkableNodeSizeDp;
        this.walkableNodeSizePx = (int)DimenUtil.convertDpToPixel(walkableNodeSizeDp, context);
    }

    public float getNodeNameWidthDp() {
        return nodeNameWidthDp;
    }

    public void setNodeNameWidthDp(float nodeNameWidthDp) {
        this.nodeNameWidthDp = nodeNameWidthDp;
        this.nodeNameWidthPx = (int)DimenUtil.convertDpToPixel(nodeNameWidthDp, context);
    }

    public boolean isEnableEntityNodeSelection() {
        return isEnableEntityNodeSelection;
    }

    public void setEnableEntityNodeSelection(boolean enableEntityNodeSelection) {
        isEnableEntityNodeSelection = enableEntityNodeSelection;
    }

    /**
     * Pixel getters return the values cached by the dp setters and never convert on demand.
     */
    public int getEntityNodeSizePx() {
        return entityNodeSizePx;
    }

    public int getSelectedEntityNodeSizePx() {
        return selectedEntityNodeSizePx;
    }

    public int getWalkableNodeSizePx() {
        return walkableNodeSizePx;
    }

    public int getNodeNameWidthPx() {
        return nodeNameWidthPx;
    }

    /**
     * Builder setters take whole dp values and write straight into the wrapped config, so build
     * returns the same object every time and later builder calls still change it.
     */
    public static class Builder {

        private QNodeMapLayerConfig config;

        public Builder(Context context) {
            this.config = new QNodeMapLayerConfig(context);
        }

        public Builder entityNodeSize(int entityNodeSizeDp) {
            config.setEntityNodeSizeDp(entityNodeSizeDp);
            return Builder.this;
        }

        public Builder selectedEntityNodeSize(int selectedEntityNodeSizeDp) {
            config.setSelectedEntityNodeSizeDp(selectedEntityNodeSizeDp);
            return Builder.this;
        }

        public Builder walkableNodeSize(int walkableNodeSizeDp) {
            config.setWalkableNodeSizeDp(walkableNodeSizeDp);
            return Builder.this;
        }

        public Builder nodeNameWidth(int nodeNameWidthDp) {
            config.setNodeNameWidthDp(nodeNameWidthDp);
            return Builder.this;
        }

        /**
         * Selection can only be switched on here; leaving this call out keeps the constructor
         * default of false.
         */
        public Builder enableEntityNodeSelection() {
            config.setEnableEntityNodeSelection(true);
            return Builder.this;
        }

        public QNodeMapLayerConfig build() {
            return config;
        }
    }
}
