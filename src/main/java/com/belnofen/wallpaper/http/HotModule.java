/*
 * Requests one page of the hot wallpaper feed with OkHttp and reports the parsed entries to the
 * listener from OkHttp's callback thread, not the main thread. loadData packs the page number into
 * the Base64 data parameter through BaseParams, enqueues the call and returns at once. onFailure
 * and the parse failures report null. A good reply reports a List of MonumentInfo_CategoryInfo
 * built from its "list" array.
 */
package com.belnofen.wallpaper.http;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.belnofen.wallpaper.bean.MonumentInfo_CategoryInfo;
import com.belnofen.wallpaper.bean.MonumentInfo_Home;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotModule extends BaseModel<MonumentInfo_Home> {

    private Context mContext;

    public HotModule(Context context, DataCompleteListener listener) {
        super(context, listener);
        this.mContext = context;
    }

    @Override
    public void loadData(int pager) {
        Map<String, String> paraMap = new HashMap<>();
        StringBuilder url = new StringBuilder("http://www.wall-feed.example/wallpaper/hot/");

        // pn carries the page number as text (pager 3 gives "3"), and BaseParams merges it with
        // the device fields.
        paraMap.put("pn", pager + "");
        String data = new BaseParams().getParamsStr(paraMap);
        url.append("?data=" + data);
        LogUtil.d("lzz-url", "url = " + url);

        final Request request = new Request.Builder().url(url.toString()).build();
        Call call = Utils.sOkHttpClient.newCall(request);
        // enqueue runs the request on OkHttp's dispatcher threads, so both callbacks, and the
        // listener calls they make, run off the main thread. Listeners must switch threads before
        // touching views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mListener.dataComplete(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    // string() reads the whole body into memory and closes it. Replies with HTTP
                    // error codes also arrive here, and a body that isn't JSON ends in
                    // dataComplete(null).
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
                        try {
                            JSONArray blogsJson = object.getJSONArray("list");
                            List<MonumentInfo_CategoryInfo> cifl = new ArrayList<>();
                            for (int i = 0; i < blogsJson.length(); i++) {
                                // optJSONObject gives null for an element that isn't an object.
                                // The isNull call on that null then throws NullPointerException,
                                // and the outer catch turns it into dataComplete(null) for the
                                // whole page.
                                JSONObject newsInfoLeftObject = blogsJson.optJSONObject(i);
                                MonumentInfo_CategoryInfo cif = new MonumentInfo_CategoryInfo();
                                cif.setPic_o(newsInfoLeftObject.isNull("pic_o") ? "" : newsInfoLeftObject.optString("pic_o"));
                                cif.setPicUrl(newsInfoLeftObject.isNull("picUrl") ? "" : newsInfoLeftObject.optString("picUrl"));
                                cif.setId(newsInfoLeftObject.isNull("id") ? "" : newsInfoLeftObject.optString("id"));
                                // Missing or null fields take defaults: dnum 100, gameId -1, width
                                // 1080, height 1920. optInt gives 0 for a value that can't be read
                                // as a number.
                                cif.setDnum(newsInfoLeftObject.isNull("dnum") ? 100 : newsInfoLeftObject.optInt("dnum"));
                                cif.setGameId(newsInfoLeftObject.isNull("gameId") ? -1 : newsInfoLeftObject.optInt("gameId"));
                                cif.setWidth(newsInfoLeftObject.isNull("width") ? 1080 : newsInfoLeftObject.optInt("width"));
                                cif.setHeight(newsInfoLeftObject.isNull("height") ? 1920 : newsInfoLeftObject.optInt("height"));
                                cifl.add(cif);
                            }
                            // An empty "list" array still reaches here and reports an empty list,
                            // not null. A missing "list" key throws JSONException and reports
                            // null.
                            mListener.dataComplete(cifl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mListener.dataComplete(null);
                        }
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
