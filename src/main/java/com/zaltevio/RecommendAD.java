/*
 * Models one recommended app read from a JSON object and wires a view so a tap opens that app's
 * store page or link. The constructor reads each field with optString/optInt, so absent keys yield
 * empty strings or zero instead of throwing. bindClick installs the click handler and logs a
 * display event. selfNetLog sends both kinds of event as a GET carrying the target package, the
 * host package and the Android ID. It goes through the OkHttp client that RecommendSDK.loadAd
 * creates, so loadAd has to have run before either method is used.
 */
package com.zaltevio;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RecommendAD {
    public String description;
    public String down_url;
    public String icon_url;
    public String pic_url;
    public String pkg;
    public String title;
    public int sort_num;
    public int status;

    public RecommendAD(JSONObject obj) {
        description = obj.optString("description");
        down_url = obj.optString("down_url");
        icon_url = obj.optString("icon_url");
        pic_url = obj.optString("pic_url");
        pkg = obj.optString("pkg");
        title = obj.optString("title");
        sort_num = obj.optInt("sort_num");
        status = obj.optInt("status");
    }

    public void bindClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (down_url.startsWith("market://")) {
                    try {
                        // Null when the Play Store app is not installed, and then the tap does
                        // nothing. Any exception while launching is swallowed.
                        Intent intent = view.getContext().getPackageManager().getLaunchIntentForPackage("com.android.vending");
                        if (intent != null) {
                            ComponentName comp = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
                            intent.setComponent(comp);
                            intent.setData(Uri.parse("market://details?id=" + pkg));
                            view.getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Other links go to whichever activity handles ACTION_VIEW for down_url; with
                    // none (an empty link, say) nothing opens.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(down_url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    // The click event is logged only for non-store links, after the launch attempt
                    // whether or not an activity was found.
                    selfNetLog(view.getContext().getApplicationContext(), "100003");
                }
            }
        });
        // Logged once per bindClick call, when the view is bound rather than when it is tapped.
        selfNetLog(view.getContext().getApplicationContext(), "100002");
    }

    /**
     * Fire-and-forget: the response is closed unread and any network failure is ignored.
     */
    public void selfNetLog(Context context, String sid) {
        try {
            StringBuilder url = new StringBuilder("https://ad.recommend-server.example/recommend_log?");
            url.append("sid=").append(sid);
            url.append("&target=").append(pkg);
            url.append("&p3=").append(context.getPackageName());
            url.append("&b2=").append(RecommendSDK.getAndroidID(context));

            Request request = new Request.Builder()
                    .url(url.toString())
                    .build();

            // mOkHttpClient stays null until RecommendSDK.loadAd builds it. A NullPointerException
            // here falls into the catch below and is only printed.
            Call call = RecommendSDK.mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
