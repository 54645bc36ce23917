/*
 * Turns a byte array into an uppercase hexadecimal string with two characters per byte, and an
 * empty array gives an empty string.
 */
package com.bridavia.android.bridavia.utils;

public class DataConverters {
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] data) {
        char[] hexChars = new char[data.length * 2];
        for ( int i = 0; i < data.length; i++ ) {
            // Masking drops sign extension, so byte -1 becomes 255 and yields "FF".
            int v = data[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
