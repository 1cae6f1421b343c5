/*
 * Requests one page of the all-game listing with OkHttp and hands the listener a MonumentInfo_Home
 * built from the whole JSON reply, or null on a failure. The page number travels as pn inside the
 * Base64 data parameter from BaseParams. The callbacks, and so the listener, run on OkHttp's
 * threads rather than the main thread.
 */
package com.belnofen.wallpaper.http;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.belnofen.wallpaper.bean.MonumentInfo_Home;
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

public class MonumentModule extends BaseModel<MonumentInfo_Home> {

    private Context mContext;

    public MonumentModule(Context context, DataCompleteListener listener) {
        super(context, listener);
        this.mContext = context;
    }

    @Override
    public void loadData(int pager) {
        Map<String, String> paraMap = new HashMap<>();
        StringBuilder url = new StringBuilder("http://www.wall-feed.example/wallpaper/allgame");

        // pager becomes the text value of pn, so pager 2 sends "2" inside the encoded data.
        paraMap.put("pn", pager + "");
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
                if (response != null) {
                    // Reads and closes the body in one step. HTTP error replies also come here,
                    // and a body that isn't JSON reports null.
                    String content = response.body().string();
                    // A reused worker thread keeps the Looper it prepared before.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Looper.myLooper() == null) {
                        try {
                            Looper.prepare();
                        } catch (Exception e) {
                            mListener.dataComplete(null);
                        }
                    }
                    try {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mListener.dataComplete(null);
                            return;
                        }
                        // Field extraction happens inside the MonumentInfo_Home constructor. Any
                        // exception it throws is caught below and reported as null.
                        mListener.dataComplete(new MonumentInfo_Home(object));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mListener.dataComplete(null);
                    }
                } else {
                    mListener.dataComplete(null);
                }
            }
        });
    }
}
