package org.renvitix.pendo.tools;

import android.content.Context;

/**
 * dp 转 px
 */
public class DensityUtil {

    /**
     * Converts dp to px for the context's screen density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
