/*
 * Static factories that build Animators for views and colours. None of them starts the animator,
 * so callers must start it, and except for getRevealAnimator they also choose its duration and
 * interpolator. The width, height and rotation animators push each animated int straight into the
 * target view, while the colour and value animators hand their values to a listener supplied by
 * the caller.
 */
package com.ralvatra.sdk.qtracker.ui.core.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class QAnimationUtils {

    /**
     * On Lollipop and later this is a circular reveal or hide centred at (x, y), and older
     * releases fall back to an alpha fade from 0 to 1 or from 1 to 0. Both paths run linearly over
     * 300 ms.
     */
    public static Animator getRevealAnimator(View view, float x, float y, boolean isReveal) {
        Animator animator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator = QAnimationUtils.getCircularRevealAnimator(view, x, y, isReveal);
        } else {
            if (isReveal) {
                animator = getFadeAnimator(view, 0f, 1f);
            } else {
                animator = getFadeAnimator(view, 1f, 0f);
            }
        }

        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        return animator;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Animator getCircularRevealAnimator(View view, float x, float y, boolean isReveal) {
        // The radius reaches the corner of the view farthest from (x, y), so the circle covers the
        // whole view; for a 200 by 100 view and a point at (50, 20) it is hypot(150, 80) = 170.
        float radius = (float) Math.hypot(
                Math.max(x, view.getWidth() - x),
                Math.max(y, view.getHeight() - y));
        if (isReveal)
            return ViewAnimationUtils.createCircularReveal(view, (int) x, (int) y, 0f, radius);
        else
            return ViewAnimationUtils.createCircularReveal(view, (int) x, (int) y, radius, 0f);
    }

    public static Animator getFadeAnimator(View view, float from, float to) {
        // The property is named "alpha", so the animator sets the view's alpha through its setter
        // on every frame.
        return ObjectAnimator.ofFloat(view, "alpha", from, to);
    }

    /**
     * Each frame rewrites the width in the view's existing layout params and sets them back so the
     * view is laid out again, so the view must already have layout params.
     */
    public static Animator getWidthAnimator(final View target, int fromWidth, int toWidth) {

        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromWidth, toWidth);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int newWidth = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.width = newWidth;
                target.setLayoutParams(layoutParams);
            }
        });
        return valueAnimator;
    }

    public static Animator getHeightAnimator(final View target, int fromHeight, int toHeight) {

        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, toHeight);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int newHeight = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.height = newHeight;
                target.setLayoutParams(layoutParams);
            }
        });
        return valueAnimator;
    }

    public static Animator getRotateAnimator(final View target, int fromAngle, int toAngle) {

        // The values are integers, so the rotation moves in whole degrees.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromAngle, toAngle);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int newRotateAngle = (Integer) animation.getAnimatedValue();
                target.setRotation(newRotateAngle);
            }
        });
        return valueAnimator;
    }

    /**
     * Both colours are converted to HSV once, and each frame blends hue, saturation and value
     * linearly by the fraction from 0 to 1. Hue does not wrap, so going from hue 350 to hue 10
     * passes through 180 instead of crossing 0, and the rebuilt colour is fully opaque whatever
     * the input alpha.
     */
    public static Animator getColorAnimator(int from, int to, final OnColorAnimatorUpdateListener listener) {
        final float[] fromHSV = new float[3];
        final float[] toHSV = new float[3];
        // One scratch array is reused on every frame instead of allocating a new one.
        final float[] hsv = new float[3];

        Color.colorToHSV(from, fromHSV);
        Color.colorToHSV(to, toHSV);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                hsv[0] = fromHSV[0] + (toHSV[0] - fromHSV[0]) * value;
                hsv[1] = fromHSV[1] + (toHSV[1] - fromHSV[1]) * value;
                hsv[2] = fromHSV[2] + (toHSV[2] - fromHSV[2]) * value;
                if (listener != null) {
                    listener.onColorUpdate(Color.HSVToColor(hsv));
                }
            }
        });
        return valueAnimator;
    }

    /**
     * The target view is not changed here; it is only passed along with each frame's value, so one
     * listener can serve several views.
     */
    public static Animator getValueAnimator(final View target, float from, float to,
                                            final OnValueAnimatorUpdateListener listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (listener != null) {
                    listener.onValueUpdate(target, value);
                }
            }
        });
        return valueAnimator;
    }

    public interface OnColorAnimatorUpdateListener {
        void onColorUpdate(int newColor);
    }

    public interface OnValueAnimatorUpdateListener {
        void onValueUpdate(View target, float value);
    }
}
