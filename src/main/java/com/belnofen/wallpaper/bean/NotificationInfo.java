/*
 * Copies a notification's title, description and target from a JSON object with optString, and
 * declares four int action constants next to them.
 */
package com.belnofen.wallpaper.bean;

import org.json.JSONObject;

public class NotificationInfo {
	public static final int ACTION_PIC_TYPE1 = 1;
	public static final int ACTION_PIC_TYPE2 = 2;
	public static final int ACTION_PIC_TYPE4 = 4;
	public static final int ACTION_PIC_TYPE6 = 6;

	public String title;
	public String description;
	public String target;

	public NotificationInfo(JSONObject infoObj) {
		title = infoObj.optString("title");
		description = infoObj.optString("description");
		target = infoObj.optString("target");
	}

}
