/*
 * Holds one home item, built either from separate values or from a JSON object.
 */
package com.belnofen.wallpaper.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class MonumentInfo_HomeItemInfo implements Serializable {
	public int id;
	public String picUrl;
	public String sidentify;
	public String sname;
	public int height;
	public int width;
	public int wcount;
	public MonumentInfo_UpdateDateInfo mUpdateDateInfo;
	public MonumentInfo_HomeItemInfo(int id, String picUrl, String sidentify, String sname, int height, int width, int wcount) {
		this.id = id;
		this.picUrl = picUrl;
		this.sidentify = sidentify;
		this.sname = sname;
		this.height = height;
		this.width = width;
		this.wcount = wcount;
	}
	/**
	 * Reads "id" twice, once as an int and once as a string, and takes picUrl from "icon". height,
	 * width and mUpdateDateInfo are not set here, so they stay 0 and null.
	 */
	public MonumentInfo_HomeItemInfo(JSONObject itemInfo) {
		this.id = itemInfo.optInt("id");
		this.picUrl = itemInfo.optString("icon");
		this.sidentify = itemInfo.optString("id");
		this.sname = itemInfo.optString("name");
		this.wcount = itemInfo.optInt("wcount");
	}
}
