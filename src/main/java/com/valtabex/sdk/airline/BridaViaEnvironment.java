package com.valtabex.sdk.airline;

/**
 * Backend environment the service talks to.
 */
public enum BridaViaEnvironment {
    TEST,
    PRODUCTION
}
