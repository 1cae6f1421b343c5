/*
 * Subclasses MonumentInfo_CategoryInfo to carry a NativeAd wherever that type is accepted.
 */
package com.belnofen.wallpaper.bean;

import com.facebook.ads.NativeAd;

public class FBNativeADItemInfo extends MonumentInfo_CategoryInfo{
	public NativeAd mNativeAd;
	public FBNativeADItemInfo(NativeAd ad){
		this.mNativeAd = ad;
	}
}
