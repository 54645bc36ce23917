package com.valtabex.sdk.airline;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.valtabex.sdk.airline";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bridaviaSdk";
  public static final int VERSION_CODE = 10800;
  public static final String VERSION_NAME = "1.8.0";
  public static final String BLE_DEVICE_ID_ONEBAGTAG = "One Bag Tag";
  public static final String BLE_DEVICE_ID_MPSBAGTAG = "DS BRIDAVIA";
  public static final String BLE_DEVICE_ID_BRIDAVIA = "BRIDAVIA";
}
