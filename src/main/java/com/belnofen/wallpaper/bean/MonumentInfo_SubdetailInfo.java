package com.belnofen.wallpaper.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonumentInfo_SubdetailInfo implements Serializable {
    public MonumentInfo_PageInfo mPageInfo;
    public List<MonumentInfo_DetailItemInfo> mItemInfolist;

	/**
	 * Unlike MonumentInfo_Home, an empty or missing "list" gives an empty list, not null. Elements
	 * that are not objects are skipped.
	 */
	public MonumentInfo_SubdetailInfo(JSONObject beanObj) {
        mPageInfo = new MonumentInfo_PageInfo(beanObj.optJSONObject("page"));
		JSONArray listArray = beanObj.optJSONArray("list");
		mItemInfolist = new ArrayList();

		for (int i = 0; listArray != null && i < listArray.length(); i++) {
			try {
				MonumentInfo_DetailItemInfo itemInfo = new MonumentInfo_DetailItemInfo(listArray.getJSONObject(i));
				mItemInfolist.add(itemInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
