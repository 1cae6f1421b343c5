/*
 * Passes messages to Log.d or Log.e only when BuildConfig.LOG_DEBUG is true; the one-argument d
 * uses the tag "wallpaper".
 */
package com.belnofen.wallpaper.utils;

import android.util.Log;

import com.belnofen.wallpaper.BuildConfig;

/**
 * Logging through android.util.Log, switched on and off by BuildConfig.LOG_DEBUG.
 */
public class LogUtil {
    private static final String TAG = "wallpaper";

    public static void d(String tag, String msg) {
        // Callers still build the message string even when logging is off.
        if (BuildConfig.LOG_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(tag, msg);
        }
    }
}
