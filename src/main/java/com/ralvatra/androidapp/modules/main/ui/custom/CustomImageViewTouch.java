/*
 * An ImageViewTouch whose viewport always reaches the base class with a left edge of 0, keeping
 * the reported width unchanged.
 */
package com.ralvatra.androidapp.modules.main.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class CustomImageViewTouch extends ImageViewTouch {
  
  public CustomImageViewTouch(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }
  
  public CustomImageViewTouch(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
  }
  
  /**
   * 將可視區域左邊界移至0，保留原寬度
   */
  @Override
  protected void onViewPortChanged(float left, float top, float right, float bottom) {
    // For example, left 20 and right 320 become left 0 and right 300.
    super.onViewPortChanged(0, top, right - left, bottom);
  }
  
}
