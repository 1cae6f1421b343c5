/*
 * A plain mutable holder with no Parcelable support. pic_url and name can be set but have no
 * getter here. num is kept as text.
 */
package com.belnofen.wallpaper.bean;

/**
 * One picture album of the album lists: its identity, cover (icon_url and its size), full
 * picture, name and picture count.
 */
public class PicInfo {
    private String identity;
    private String pic_url;
    private String icon_url;
    /**
     * Text, not a number; convert it before any arithmetic.
     */
    private String num;
    private String name;
    /**
     * width and height stay 0 until they are set.
     */
    private int width;
    private int height;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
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

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setName(String name) {
        this.name = name;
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
