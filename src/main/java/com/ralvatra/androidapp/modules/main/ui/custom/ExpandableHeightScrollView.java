/*
 * A ScrollView that can cap its own height from an XML maxHeight attribute. The constructors that
 * take attributes load the value into maxHeightPx, and onMeasure turns it into an AT_MOST height
 * limit. Without the attribute, measuring works as in ScrollView.
 */
package com.ralvatra.androidapp.modules.main.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.ralvatra.androidapp.R;

public class ExpandableHeightScrollView extends ScrollView {
  
  /**
   * Integer.MIN_VALUE means no cap; the value stays so for the code-only constructor and whenever
   * the attribute is absent.
   */
  private int maxHeightPx = Integer.MIN_VALUE;
  
  public ExpandableHeightScrollView(Context context) {
    super(context);
  }
  
  public ExpandableHeightScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableHeightScrollView);
    loadCustomAttr(attributeArray);
    // Each obtained TypedArray is recycled right after reading, since the system reuses these
    // arrays.
    attributeArray.recycle();
  }
  
  public ExpandableHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    
    TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableHeightScrollView, defStyleAttr, 0);
    loadCustomAttr(attributeArray);
    attributeArray.recycle();
  }
  
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public ExpandableHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  
    TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableHeightScrollView, defStyleAttr, defStyleRes);
    loadCustomAttr(attributeArray);
    attributeArray.recycle();
  }
  
  private void loadCustomAttr(TypedArray attributeArray) {
  
    // 在這裡可以做xml layout中的自訂義屬性值的讀取
    maxHeightPx = attributeArray.getDimensionPixelSize(R.styleable.ExpandableHeightScrollView_maxHeight, Integer.MIN_VALUE);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With AT_MOST, content shorter than the cap keeps its own size: a 200 px cap measures 120 px
    // of content at 120 and 500 px of content at 200, which then scrolls. The cap replaces the
    // parent's height spec instead of combining with it.
    int heightSpec = maxHeightPx != Integer.MIN_VALUE ? View.MeasureSpec.makeMeasureSpec(maxHeightPx, View.MeasureSpec.AT_MOST) : heightMeasureSpec;
    super.onMeasure(widthMeasureSpec, heightSpec);
  }
  
}
