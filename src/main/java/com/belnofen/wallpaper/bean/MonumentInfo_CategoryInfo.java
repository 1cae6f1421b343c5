/*
 * A Parcelable with nine fields. writeToParcel and the Parcel constructor use the same order:
 * three strings, four ints, then type and path. dnum and gameId have setters but no getters here;
 * they still travel through the parcel. DownloadPictureActivity fills only id and path, so its
 * entries have null URLs and zero sizes.
 */
package com.belnofen.wallpaper.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a feed or category: pic_o is the full picture, picUrl its thumbnail. path is
 * the local file of a downloaded picture. type is "pic" unless a subclass marks an ad page.
 */
public class MonumentInfo_CategoryInfo implements Parcelable {
    private String pic_o;
    private String picUrl;
    private String id;
    private int width;
    private int height;
    private int dnum;
    private int gameId;
    /**
     * No setter exists here. The default holds only for the no-argument constructor; the Parcel
     * constructor replaces it with the value that was written.
     */
    private String type = "pic";
    /**
     * Null for network pictures until a caller sets it to a local file path.
     */
    private String path;

    public MonumentInfo_CategoryInfo() {
    }

    /**
     * The order must match writeToParcel exactly, or the strings and ints would be misread.
     */
    protected MonumentInfo_CategoryInfo(Parcel in) {
        pic_o = in.readString();
        picUrl = in.readString();
        id = in.readString();
        width = in.readInt();
        height = in.readInt();
        dnum = in.readInt();
        gameId = in.readInt();
        // type and path come after the four ints, as writeToParcel writes them.
        type = in.readString();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pic_o);
        dest.writeString(picUrl);
        dest.writeString(id);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(dnum);
        dest.writeInt(gameId);
        dest.writeString(type);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static field to be named CREATOR; it rebuilds instances through the
     * Parcel constructor.
     */
    public static final Creator<MonumentInfo_CategoryInfo> CREATOR = new Creator<MonumentInfo_CategoryInfo>() {
        @Override
        public MonumentInfo_CategoryInfo createFromParcel(Parcel in) {
            return new MonumentInfo_CategoryInfo(in);
        }

        @Override
        public MonumentInfo_CategoryInfo[] newArray(int size) {
            return new MonumentInfo_CategoryInfo[size];
        }
    };

    public String getPic_o() {
        return pic_o;
    }

    public void setPic_o(String pic_o) {
        this.pic_o = pic_o;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * Kept and parcelled, but this class offers no way to read it.
     */
    public void setDnum(int dnum) {
        this.dnum = dnum;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
