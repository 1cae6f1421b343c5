/*
 * Holds paging values copied from a page object with optInt, so an absent key reads as 0.
 */
package com.belnofen.wallpaper.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * pn : 1
 * ps : 20
 * totalPage : 51
 */

public class MonumentInfo_PageInfo implements Serializable {
	public int currentPageNumber;
	public int pageSize;
	public int startPageNumber;
	public int totalPageNumber;

	/**
	 * pageObj must not be null, or the first optInt call throws NullPointerException.
	 */
	public MonumentInfo_PageInfo(JSONObject pageObj) {
		this.currentPageNumber = pageObj.optInt("pn");
		this.pageSize = pageObj.optInt("ps");
		this.startPageNumber = pageObj.optInt("start");
		this.totalPageNumber = pageObj.optInt("totalPage");
	}

}
