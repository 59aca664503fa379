package com.oblalor.speedgcn.util;

import android.content.res.Resources;

/**
 * dp to px conversion with the screen density, usable before any Context exists (e.g. in field
 * initialisers).
 */
public class Dp2PxUtil {

    /**
     * dp in pixels, rounded to the nearest pixel, e.g. 200 gives 600 at density 3.
     */
    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
