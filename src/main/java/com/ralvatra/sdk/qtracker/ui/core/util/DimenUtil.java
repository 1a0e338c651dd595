package com.ralvatra.sdk.qtracker.ui.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DimenUtil {

    /**
     * Scales dp by the screen density; for example, 25 dp at a density of 1.5 gives 37.5 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Inverse of convertDpToPixel; for example, 1080 px at a density of 2 gives 540 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Display metrics of the screen; widthPixels and heightPixels give its size.
     */
    public static DisplayMetrics getScreenSize(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
