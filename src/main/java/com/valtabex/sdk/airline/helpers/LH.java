/*
 * Thin wrappers over android.util.Log that fix the tag, so callers pass only a message or a
 * Throwable.
 */
package com.valtabex.sdk.airline.helpers;

import android.util.Log;

/**
 * Log helper: every SDK message goes out under one tag.
 */
public class LH {
    private static final String TAG = "BridaViaSdk";

    public static void d(String message) { Log.d(TAG, message); }
    public static void e(String message) { Log.e(TAG, message); }
    public static void i(String message) { Log.i(TAG, message); }
    public static void v(String message) { Log.v(TAG, message); }
    public static void w(String message) { Log.w(TAG, message); }

    /**
     * The Throwable overloads use the exception's toString as the message and pass the Throwable
     * along, so Log also writes its stack trace.
     */
    public static void d(Throwable t) { Log.d(TAG, t.toString(), t); }
    public static void e(Throwable t) { Log.e(TAG, t.toString(), t); }
    public static void w(Throwable t) { Log.w(TAG, t.toString(), t); }
}
