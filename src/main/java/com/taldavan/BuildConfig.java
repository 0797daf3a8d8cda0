package com.taldavan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.taldavan.fb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fb";
  public static final int VERSION_CODE = 2016110718;
  public static final String VERSION_NAME = "1.1.1";
}
