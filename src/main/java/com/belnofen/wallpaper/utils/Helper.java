package com.belnofen.wallpaper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking network helpers for the AsyncTask loaders; never call them on the main thread.
 */
public class Helper {

    /**
     * True when the device has a connected network.
     */
    public static boolean checkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * GETs the url through the shared client and returns the body as text, or null when the
     * server answers with an error status. A failed connection throws IOException.
     */
    public static String getStringFromUrl(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = Utils.sOkHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            return response.body().string();
        }
    }
}
