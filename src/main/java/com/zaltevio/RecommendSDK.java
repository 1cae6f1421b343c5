/*
 * Fetches the recommendation list from the server and keeps, in a static list, only the ads whose
 * packages are not installed; getAD then hands these out in round-robin order. loadAd builds the
 * shared OkHttp client on first use (RecommendAD reuses it for logging) and enqueues the request.
 * The response is parsed on OkHttp's worker thread under the same lock getAD takes, and the
 * listener is told of success or failure from that thread. Each load appends without clearing the
 * list, so repeated loads can hold the same ad more than once.
 */
package com.zaltevio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendSDK {
    private static List<RecommendAD> sAdList = new ArrayList<>();
    private static byte[] lock = new byte[1];
    public static OkHttpClient mOkHttpClient = null;
    private static int sIndex;

    /**
     * Any lookup failure, such as the NameNotFoundException thrown for an absent package, counts
     * as not installed.
     */
    private static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static void loadAd(final Context context, final LoadListener listener) {
        // Created on the first call and reused by every later load and by RecommendAD.selfNetLog.
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(60, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            builder.addInterceptor(new RetryIntercepter(2));
            mOkHttpClient = builder.build();
        }

        String url = String.format("https://ad.recommend-server.example/recommend?p3=%s&b2=%s", context.getPackageName(), getAndroidID(context));
        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null)
                    listener.loadFaild();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                synchronized (lock) {
                    String htmlStr = response.body().string();
                    try {
                        JSONArray objList = new JSONObject(htmlStr).optJSONArray("list");
                        if (objList != null) {
                            final int length = objList.length();
                            for (int i = 0; i < length; ++i) {
                                RecommendAD rad = new RecommendAD(objList.getJSONObject(i));
                                // Ads for apps already on the device are dropped here, so the list
                                // only offers apps the user lacks.
                                if (!isAppInstalled(context, rad.pkg))
                                    sAdList.add(rad);
                            }
                        }
                        // Success is reported even when the "list" key is missing or every ad was
                        // filtered out, so callers must still expect getAD to return null.
                        if (listener != null)
                            listener.loadSuccess();
                    } catch (Exception ex) {
                        // On a parse error the listener hears of a failure.
                        ex.printStackTrace();
                        if (listener != null)
                            listener.loadFaild();
                    }
                }
            }
        });
    }

    public static RecommendAD getAD() {
        RecommendAD ad = null;
        // The same lock as the appends of a load's response, which runs on a worker thread.
        synchronized (lock) {
            if (!sAdList.isEmpty()) {
                // Wraps the cursor back to the start. For example, with 3 ads successive calls
                // return indexes 0, 1, 2, 0, and ads appended later simply lengthen the cycle.
                if (sIndex >= sAdList.size()) {
                    sIndex = 0;
                }
                ad = sAdList.get(sIndex++);
            }
        }
        // Null while no load has added any ad.
        return ad;
    }

    public static String getAndroidID(Context context) {
        // Returned unchanged as an empty string if reading the setting throws.
        String androidID = "";
        try {
            androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        return androidID;
    }

    /**
     * Both callbacks run on OkHttp's background thread, not the main thread, so any UI work has to
     * be posted.
     */
    public interface LoadListener {
        public void loadSuccess();
        public void loadFaild();
    }
}
