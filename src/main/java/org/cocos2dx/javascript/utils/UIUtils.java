package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures the ad views are placed with.
 */
public class UIUtils {

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** Pixels per dp. */
    public static float getScreenDensity(Context context) {
        // density is 1.0 at 160 dpi, so 10 dp at density 2.0 is 20 px.
        return context.getResources().getDisplayMetrics().density;
    }
}
