/*
 * A Parcelable made of six fields, written in the fixed order name, pic_url, icon_url, identity,
 * width, height. The Parcel constructor must read them back in exactly that order, so a new field
 * has to be added at the same place in both. CREATOR rebuilds instances through that constructor.
 * width and height stay 0 until they are set.
 */
package com.belnofen.wallpaper.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture as the detail screens pass it and as the picture database stores it: identity is
 * its key, pic_url the full picture and icon_url its thumbnail.
 */
public class CategoryInfo implements Parcelable {
	private String name;
	private String pic_url;
	private String icon_url;
	private String identity;
	private int width;
	private int height;

	public CategoryInfo() {
	}

	/**
	 * Reads must match writeToParcel one by one; with a string out of order, the fields would swap
	 * values.
	 */
	protected CategoryInfo(Parcel in) {
		name = in.readString();
		pic_url = in.readString();
		icon_url = in.readString();
		identity = in.readString();
		width = in.readInt();
		height = in.readInt();
	}

	/**
	 * Parcelable needs this static field to be named CREATOR.
	 */
	public static final Creator<CategoryInfo> CREATOR = new Creator<CategoryInfo>() {
		@Override
		public CategoryInfo createFromParcel(Parcel in) {
			return new CategoryInfo(in);
		}

		@Override
		public CategoryInfo[] newArray(int size) {
			return new CategoryInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// The parcel holds only strings and ints, with no file descriptors, so the answer is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(pic_url);
		dest.writeString(icon_url);
		dest.writeString(identity);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
