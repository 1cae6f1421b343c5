/*
 * A Parcelable with three public string fields, written and read in the order title, picUrl,
 * playUrl. The fields can be set directly; only playUrl has a getter.
 */
package com.belnofen.wallpaper.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video: its title, cover picture and the URL it plays from. PlayerActivity receives it as the
 * "video_model" extra.
 */
public class VideoModel implements Parcelable {
    public String title;
    public String picUrl;
    public String playUrl;

    public VideoModel() {
    }

    /**
     * Reads must match the order of writeToParcel.
     */
    protected VideoModel(Parcel in) {
        title = in.readString();
        picUrl = in.readString();
        playUrl = in.readString();
    }

    public String getPlayUrl() {
        return playUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(picUrl);
        dest.writeString(playUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static field to be named CREATOR.
     */
    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };
}
