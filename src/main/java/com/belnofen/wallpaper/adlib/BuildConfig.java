package com.belnofen.wallpaper.adlib;

public class BuildConfig {
  public static final boolean DEBUG = true;
}
