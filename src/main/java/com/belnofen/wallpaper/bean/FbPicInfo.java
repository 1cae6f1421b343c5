/*
 * Adds nothing to PicInfo and only gives that type another name.
 */
package com.belnofen.wallpaper.bean;

public class FbPicInfo extends PicInfo {
}
