/*
 * Reads screen sizes in pixels: the width from resource display metrics, the height from the
 * display's real metrics.
 */
package com.tellavex.redfingeros.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        // Resource metrics can leave out areas taken by system bars, unlike getRealHeight.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The screen's real height in pixels, system bars included.
     */
    public static int getRealHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
