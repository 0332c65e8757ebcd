/*
 * Converts density-independent pixels to whole pixels, rounded to the nearest one: 10 dp at
 * density 1.5 gives 15 px, and 1 dp at 0.75 gives 1 px.
 */
package com.xxx.sdk.core.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 尺寸换算
 */
public class DimenUtils {

    public static int dp2px(Resources resources, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }
}
