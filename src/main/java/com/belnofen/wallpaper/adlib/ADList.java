/*
 * Groups ad entries by category from a JSON object in which each key names a category and its
 * value is an array of ad objects. Each key adds its list to mADInfoMap and its name to
 * mADListName, in the order keys() yields them. SimpleFragmentPagerAdapter takes its page count
 * and titles from mADListName.
 */
package com.belnofen.wallpaper.adlib;

import com.belnofen.wallpaper.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADList implements Serializable {
    public List<String> mADListName = new ArrayList();
    public Map<String, List<ADInfo>> mADInfoMap = new HashMap();
    public List<ADInfo> mADInfoList;
    public ADList(JSONObject oneObj){
        try {
            Iterator<String> it = oneObj.keys();
            while(it.hasNext()){
                // A fresh list is made for each key, so once the loop ends mADInfoList refers to
                // the last key's list.
                mADInfoList = new ArrayList();
                String key = it.next();
                LogUtil.d("lzz", "beanObj.keys() = " + key);
                JSONArray array = oneObj.optJSONArray(key);
                // A key whose value is not an array gives null here, so length() throws. The outer
                // catch then ends the loop, keeping only the keys read before it.
                for(int i = 0; i < array.length(); i++){
                    // An element that is not an object is skipped, and the rest of its array is
                    // still read.
                    try {
                        ADInfo adinfo = new ADInfo(array.getJSONObject(i));
                        mADInfoList.add(adinfo);
                    }catch (JSONException e){
                        LogUtil.d("lzz", "Exception = " + e.toString());
                        e.printStackTrace();
                    }
                }
                mADInfoMap.put(key, mADInfoList);
                mADListName.add(key);
            }
        } catch (Exception e) {
            LogUtil.d("lzz", "Exception = " + e.toString());
            e.printStackTrace();
        }
    }
}
