/*
 * Encodes request parameters as the Base64 of a JSON object, for use as a single URL query value.
 * The object mixes fixed device and app fields from getBaseParams with the caller's map.
 */
package com.belnofen.wallpaper.http;

import android.util.Base64;

import com.belnofen.wallpaper.PicApplication;
import com.belnofen.wallpaper.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseParams {

    public String getParamsStr(Map<String, String> paraMap) {
        Map<String, String> baseMap = getBaseParams();
        // putAll runs after the base fields are filled, so a caller key equal to a base key
        // replaces the base value.
        baseMap.putAll(paraMap);
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : baseMap.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // NO_WRAP keeps the Base64 output on one line with no line breaks, so the whole string can
        // be appended to a URL.
        return Base64.encodeToString(jsonObject.toString().trim().getBytes(), Base64.NO_WRAP);
    }

    private Map<String, String> getBaseParams() {
        Map<String, String> baseMap = new HashMap<>();
        baseMap.put("p1", Utils.getSignMd5Str());
        baseMap.put("p2", "");
        baseMap.put("p3", PicApplication.getInstance().getPackageName());
        baseMap.put("p6", String.valueOf(Utils.getVersionCode(PicApplication.getInstance())));
        baseMap.put("b2", Utils.getAndroidId());
        baseMap.put("b6", Utils.getLaunguage());
        return baseMap;
    }
}
