package com.belnofen.wallpaper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cocogames.wallpaper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GP";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "3.09";
  public static final boolean LOG_DEBUG = false;
}
