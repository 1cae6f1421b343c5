/*
 * Holds an update notice (version, logs and a force flag) read from a JSON object with optString
 * and optInt defaults, and prints these in toString.
 */
package com.belnofen.wallpaper.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateInfo implements Serializable {
	public String version;
	public String logs;
	public int force;

	public UpdateInfo(JSONObject infoObj) {
		force = infoObj.optInt("force");
		version = infoObj.optString("version");
		logs = infoObj.optString("logs");
	}

	@Override
	public String toString() {
		return "UpdateInfo{" +
				"version='" + version + '\'' +
				", logs='" + logs + '\'' +
				", force=" + force +
				'}';
	}
}
