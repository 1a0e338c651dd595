package com.ralvatra.androidapp.modules.main.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Single-line edit text whose text shrinks, from the size last set through setTextSize down to the
 * size set through setMinTextSize, until it fits the view's width.
 */
public class AutoResizeEditText extends AppCompatEditText {

    private float maxTextSize;
    private float minTextSize;

    public AutoResizeEditText(Context context) {
        super(context);
        construct();
    }

    public AutoResizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct();
    }

    public AutoResizeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct();
    }

    private void construct() {
        setSingleLine();
        maxTextSize = getTextSize();
    }

    /**
     * In pixels.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        resizeText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    private void resizeText() {
        // Runs from the super constructor too, before this view has a size: nothing to fit yet.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0) {
            return;
        }

        // For example, from 20sp down by 1px steps until the text is no wider than the view.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(getText().toString()) > width) {
            size = Math.max(size - 1, minTextSize);
            paint.setTextSize(size);
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
