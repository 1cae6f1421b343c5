package com.belnofen.wallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value of the named private preferences file ("SETTINGS_AD",
 * "SETTINGS_AUTO"...). Keys come from the enums below.
 */
public class SharePreferenceManager {

    /**
     * Keys of the "SETTINGS_AD" file.
     */
    public enum ShowAD {
        /** The store prompt of SetOverADActivity, turned on at every launch. */
        KET_SET_AD_SWITCH("set_ad_switch"),
        /** Set once an interstitial failed to load. */
        KET_GHANA_FBAD_SWITCH("ghana_fbad_switch");

        public final String key;

        ShowAD(String key) {
            this.key = key;
        }
    }

    /**
     * Keys of the "SETTINGS_AUTO" file (auto switch).
     */
    public enum AutoWallpaper {
        /** Screen width saved by the main screen. */
        KET_W("width"),
        /** Screen height saved by the main screen, navigation bar included. */
        KET_H("height"),
        /** Path of the picture last set as wallpaper. */
        KET_CURRENT("current"),
        /** Spinner position of the switch interval, 0 = off. */
        KET_CURRENT_TIME("current_time"),
        /** Whether switching is paused. */
        KET_STOP("stop");

        public final String key;

        AutoWallpaper(String key) {
            this.key = key;
        }
    }

    private static SharedPreferences get(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return get(context, name).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String name, String key, boolean value) {
        get(context, name).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return get(context, name).getInt(key, defValue);
    }

    public static void setInt(Context context, String name, String key, int value) {
        get(context, name).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return get(context, name).getString(key, defValue);
    }

    public static void setString(Context context, String name, String key, String value) {
        get(context, name).edit().putString(key, value).apply();
    }
}
