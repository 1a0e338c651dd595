/*
 * Item decoration that pads each RecyclerView item by the same margin on all four sides. The
 * margin is given in pixels, or in dp and converted once at construction.
 */
package com.ralvatra.androidapp.modules.main.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvatra.sdk.qtracker.ui.core.util.DimenUtil;

public class RecyclerViewMargin extends RecyclerView.ItemDecoration {

    private static final String TAG = RecyclerViewMargin.class.getSimpleName();
    private int marginPx;

    public RecyclerViewMargin(@IntRange(from = 0) int marginPx) {
        this.marginPx = marginPx;
    }

    public RecyclerViewMargin(Context context, @IntRange(from = 0) int marginDp) {
        // The converted pixel value is truncated to an int by the cast.
        marginPx = (int) DimenUtil.convertDpToPixel(marginDp, context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        /* rect border equal to margin size */
        outRect.top = marginPx;
        outRect.bottom = marginPx;
        outRect.left = marginPx;
        outRect.right = marginPx;
    }
}
