package com.valtabex.sdk.airline;

/**
 * Constants for One Bag Tag
 */
class OneBridaViaConstants {

    /**
     * Local name of the device
     */
    public static String name = "One Bag Tag";

    /**
     * Device UUID of the device
     */
    public static String deviceUuid = "1BBB0200-8F00-4935-99BD-F53FDF1D050A";

    /**
     * Service UUID of the device
     */
    public static String serviceGUID = "1BBB0200-8F00-4935-99BD-F53FDF1D050A";

    /**
     * BLE UUID for writing on a bag tag
     */
    public static String transmitGUID = "1BBB1111-8F00-4935-99BD-F53FDF1D050A";

    /**
     * BLE UUID for receiving data from the bag tag
     */
    public static String receiveGUID = "1BBB0000-8F00-4935-99BD-F53FDF1D050A";
}
