package com.valtabex.sdk.airline;

/**
 * GATT identifiers for BridaVia One; device and service UUIDs are identical.
 */
class BridaViaOneConstants {
  public static String deviceUuid = "1BBB0200-8F00-4935-99BD-F53FDF1D050A";
  public static String name = "BRIDAVIA";
  public static String receiveGUID = "1BBB0000-8F00-4935-99BD-F53FDF1D050A";
  public static String serviceGUID = "1BBB0200-8F00-4935-99BD-F53FDF1D050A";
  public static String transmitGUID = "1BBB1111-8F00-4935-99BD-F53FDF1D050A";
}
