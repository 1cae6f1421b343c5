package com.belnofen.wallpaper.bitmapUtil;

import android.content.Context;

/**
 * Settings of the image loader the list screens create: the size of the images it fetches, the
 * image shown while one loads, and whether pending work should end early.
 */
public class ImageFetcher {
    private Context mContext;
    private int mImageSize;
    private int mLoadingImageResId;
    private boolean mExitTasksEarly = false;

    public ImageFetcher(Context context, int imageSize) {
        mContext = context.getApplicationContext();
        mImageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        mLoadingImageResId = resId;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }
}
