/*
 * Names three backend APIs, whose names parallel the route constants in ApiConstants.
 */
package com.valtabex.sdk.airline.backend.model.base;

public enum BackendApiEnum {
    MpsBridaViaApi,
    BridaViaOneApi,
    OneBridaViaApi;
}
