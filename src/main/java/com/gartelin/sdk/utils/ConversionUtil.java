/*
 * Converts dp and sp to whole pixels using the current display metrics.
 */
package com.gartelin.sdk.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 尺寸单位换算
 */
public class ConversionUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        // Adding 0.5 before truncating rounds to nearest, e.g. 3 dp at density 1.5 is 4.5 px,
        // giving 5.
        return (int) (px + 0.5f);
    }

    /**
     * sp 转 px，四舍五入
     */
    public static int sp2px(Context context, float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
        return (int) (px + 0.5f);
    }
}
