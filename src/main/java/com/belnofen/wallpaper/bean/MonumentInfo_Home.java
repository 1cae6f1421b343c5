/*
 * Parses one page of home items: the page object becomes a MonumentInfo_PageInfo and each list
 * element becomes a MonumentInfo_HomeItemInfo.
 */
package com.belnofen.wallpaper.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonumentInfo_Home implements Serializable{
	public MonumentInfo_PageInfo mPageInfo;
	public List<MonumentInfo_HomeItemInfo> mItemInfolist;

	public MonumentInfo_Home(JSONObject beanObj) {
		mPageInfo = new MonumentInfo_PageInfo(beanObj.optJSONObject("page"));
		JSONArray listArray = beanObj.optJSONArray("list");
		// The list array must be present, since length() is called on it. An empty array leaves
		// mItemInfolist null rather than empty, and an element that fails to parse is skipped.
		if(listArray.length() == 0){
			mItemInfolist = null;
		}else{
			mItemInfolist = new ArrayList();

			for (int i = 0; i < listArray.length(); i++) {
				try {
					MonumentInfo_HomeItemInfo itemInfo = new MonumentInfo_HomeItemInfo(listArray.getJSONObject(i));
					mItemInfolist.add(itemInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}
}
