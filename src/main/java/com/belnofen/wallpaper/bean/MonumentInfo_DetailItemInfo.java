/*
 * Copies picUrl and originalPicUrl from a JSON object with optString, so an absent key gives a
 * default instead of throwing.
 */
package com.belnofen.wallpaper.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class MonumentInfo_DetailItemInfo implements Serializable {
	public String picUrl;
	public String originalPicUrl;

	public MonumentInfo_DetailItemInfo(JSONObject itemObj) {
		this.picUrl = itemObj.optString("picUrl");
		this.originalPicUrl = itemObj.optString("originalPicUrl");
	}
}
