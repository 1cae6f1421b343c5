/*
 * Saves and reads one ad ID string in the private preferences file "ad" under key "adid". setAdID
 * commits synchronously, and getAdID returns an empty string when nothing is saved.
 */
package com.belnofen.wallpaper.adlib;

import android.content.Context;
import android.content.SharedPreferences;

public class ADUtil {
    public static void setAdID(Context context, String adid){
        SharedPreferences preferences= context.getSharedPreferences("ad", Context.MODE_PRIVATE);
        preferences.edit().putString("adid", adid).commit();
    }
    public static String getAdID(Context context){
        SharedPreferences preferences= context.getSharedPreferences("ad", Context.MODE_PRIVATE);
        return preferences.getString("adid","");
    }
}
