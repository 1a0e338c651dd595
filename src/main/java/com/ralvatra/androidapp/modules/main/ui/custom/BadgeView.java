/*
 * Draws a square badge image with a small text area laid over it, both sized from the view's
 * measured size. The constructors that take attributes read optional badge and text colors from
 * XML before inflating the layout. updateLayout then registers a one-shot pre-draw listener; once
 * measurement is known, it makes the badge a square of the smaller side and places the content box
 * on it. The setters store the colors as well as applying them, so the pre-draw pass reapplies the
 * latest values after resizing.
 */
package com.ralvatra.androidapp.modules.main.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatra.androidapp.R;

public class BadgeView extends ConstraintLayout {

    private static final String TAG = BadgeView.class.getSimpleName();

    private int badgeFilterColor = Color.parseColor("#FFFFFF");
    private int textColor = Color.parseColor("#000000");

    /**
     * Public flag that is false from each updateLayout call until that call's pre-draw pass runs.
     */
    public boolean isInitLayout = false;

    private ImageView ivBadge;
    private RelativeLayout layoutContent;
    private TextView tvContent;

    public BadgeView(Context context) {
        super(context);
        construct();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeView);
        // The attributes are read before construct so that the colors are already stored when the
        // first pre-draw pass applies them.
        loadCustomAttr(a);
        a.recycle();
        construct();
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeView, defStyleAttr, 0);
        loadCustomAttr(a);
        a.recycle();
        construct();
    }

    private void loadCustomAttr(TypedArray a) {
        // The defaults are a white filter and black text.
        this.badgeFilterColor = a.getColor(R.styleable.BadgeView_badgeFilterColor, Color.parseColor("#FFFFFF"));
        this.textColor = a.getColor(R.styleable.BadgeView_badgeTextColor, Color.parseColor("#000000"));
    }

    private void construct() {
        // inflate view
        inflate(getContext(), R.layout.custom_badge, this);

        // get view
        this.ivBadge = findViewById(R.id.iv_barge);
        this.layoutContent = findViewById(R.id.layout_content);
        this.tvContent = findViewById(R.id.tv_content);

        // update
        this.updateLayout();
    }

    /**
     * Each call adds a new listener that removes itself after one pass, so calling it again
     * recomputes the layout on the next draw.
     */
    public void updateLayout() {
        this.isInitLayout = false;
        // adjust layout
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                isInitLayout = true;

                int parentWidth = getMeasuredWidth();
                int parentHeight = getMeasuredHeight();

                int sizeConstraint = parentWidth;

                // Uses the smaller side: a 200 by 100 view gives sizeConstraint 100 and
                // contentSize 40.
                if(parentWidth <= parentHeight) {
                    sizeConstraint = parentWidth;
                } else {
                    sizeConstraint = parentHeight;
                }

                int contentSize = (int)(sizeConstraint * 0.4);

                Log.d(TAG, "parent width: " + parentWidth + ", height: " + parentHeight +
                        ", sizeConstraint: " + sizeConstraint);

                // resize icon barge
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivBadge.getLayoutParams();
                layoutParams.width = sizeConstraint;
                layoutParams.height = sizeConstraint;
                ivBadge.setLayoutParams(layoutParams);

                // resize content layout
                RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) layoutContent.getLayoutParams();
                contentLayoutParams.width = contentSize;
                contentLayoutParams.height = contentSize;
                // Offsets the content from the corner of the centered badge: for a 200 by 100 view
                // the badge starts at x 50, so leftMargin is 50 + 30 = 80 and topMargin is 0 + 19
                // = 19.
                contentLayoutParams.leftMargin = (int)((parentWidth - layoutParams.width) / 2.0 + layoutParams.width * 0.3);
                contentLayoutParams.topMargin = (int)((parentHeight - layoutParams.height) / 2.0 + layoutParams.height * 0.19);
                layoutContent.setLayoutParams(contentLayoutParams);

                //Force update after resize
                setBadgeColor(badgeFilterColor);
                setTextColor(textColor);
                tvContent.invalidate();

                getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    /**
     * Applied as a color filter that tints the badge image.
     */
    public void setBadgeColor(int badgeFilterColor) {
        this.badgeFilterColor = badgeFilterColor;
        ivBadge.setColorFilter(badgeFilterColor);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        tvContent.setTextColor(textColor);
    }

    public void setText(String content) {
        tvContent.setText(content);
    }
}
