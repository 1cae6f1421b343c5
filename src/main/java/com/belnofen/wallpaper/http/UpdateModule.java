package com.belnofen.wallpaper.http;

import android.content.Context;

import com.belnofen.wallpaper.bean.UpdateInfo;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the feed server whether a version newer than the given version code is out.
 * dataComplete receives an UpdateInfo when the answer names a version, and null when it names
 * none ({}) or the request or parse fails. Callbacks run on OkHttp's worker thread.
 */
public class UpdateModule extends BaseModel<UpdateInfo> {

    public UpdateModule(Context context, DataCompleteListener listener) {
        super(context, listener);
    }

    @Override
    public void loadData(int versionCode) {
        Map<String, String> paraMap = new HashMap<>();
        StringBuilder url = new StringBuilder("http://www.wall-feed.example/wallpaper/update");

        // p6 carries the version code in BaseParams; the one given here overrides the installed one.
        paraMap.put("p6", versionCode + "");
        String data = new BaseParams().getParamsStr(paraMap);
        url.append("?data=" + data);
        LogUtil.d("lzz-url", "url = " + url);
        final Request request = new Request.Builder().url(url.toString()).build();
        Call call = Utils.sOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mListener.dataComplete(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                try {
                    JSONObject object = new JSONObject(content);
                    if (object.optString("version").isEmpty()) {
                        mListener.dataComplete(null);
                    } else {
                        mBean = new UpdateInfo(object);
                        mListener.dataComplete(mBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mListener.dataComplete(null);
                }
            }
        });
    }
}
