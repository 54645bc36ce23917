package com.valtabex.sdk.airline.helpers;

/**
 * Formats bytes as two-digit hex values joined by a separator, e.g. {0x0A, 0xFF} with '-' gives
 * "0A-FF".
 */
public class ArrayFormatter {
    public static String toString(byte[] bytes, char separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) builder.append(separator);
            builder.append(String.format("%02X", bytes[i]));
        }
        return builder.toString();
    }
}
