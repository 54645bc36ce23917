package com.valtabex.sdk.airline;

/**
 * Empty R class
 */
public final class R {
    private R() {
    }
}
