/*
 * Holds one ad entry (icon, title, description and tgurl), each copied from a JSON object with
 * optString, so an absent key does not throw.
 */
package com.belnofen.wallpaper.adlib;

import java.io.Serializable;

import org.json.JSONObject;

public class ADInfo implements Serializable{
    public String icon;
    public String title;
    public String description;
    public String tgurl;

    public ADInfo(JSONObject addObj) {
        this.icon = addObj.optString("icon");
        this.title = addObj.optString("title");
        this.description = addObj.optString("description");
        this.tgurl = addObj.optString("tgurl");
    }
}
