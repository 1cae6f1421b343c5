/*
 * Copies notification and game fields from a JSON object. Key names differ from field names:
 * iconUrl comes from "picUrl", picUrl from "pic_o" and desc from "description". action,
 * landingPage and videoModel are left unset.
 */
package com.belnofen.wallpaper.bean;

import org.json.JSONObject;

public class NotificationModel {
	public int id;
	public int action;
	public int width;
	public int height;
	public String iconUrl;
	public String picUrl;
	public String title;
	public String desc;
	public String landingPage;
	public VideoModel videoModel;

	public String gameName; // 游戏名
	public int dnum;
	public int gameId;

	public NotificationModel(JSONObject rootObj) {
		iconUrl = rootObj.optString("picUrl");
		picUrl = rootObj.optString("pic_o");
		title = rootObj.optString("title");
		desc = rootObj.optString("description");

		gameName = rootObj.optString("gameName");
		dnum = rootObj.optInt("dnum");
		gameId = rootObj.optInt("gameId");
		height = rootObj.optInt("height");
		id = rootObj.optInt("id");
		width = rootObj.optInt("width");
	}
}
