package com.meldetix.KittensWallpapers;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.meldetix.KittensWallpapers";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "startapp";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0";
}
