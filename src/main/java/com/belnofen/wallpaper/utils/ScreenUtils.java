package com.belnofen.wallpaper.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    /**
     * The system navigation bar height in pixels, 0 where the platform defines none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
