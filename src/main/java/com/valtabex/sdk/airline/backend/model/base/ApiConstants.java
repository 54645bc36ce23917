/*
 * Holds the path segments that request classes place after the host, as in
 * String.format("/%s/register", route).
 */
package com.valtabex.sdk.airline.backend.model.base;

public class ApiConstants {
    public static String BridaViaOneApiRoute = "BridaViaOneApi-20170101";
    public static String MpsBridaViaApiRoute = "MpsBridaViaApi-20170101";
    public static String OneBridaViaApiRoute = "OneBridaViaApi-20190601";
}
