package com.valtabex.sdk.airline;

/**
 * Result status passed to the public callbacks of BridaViaService.
 */
public enum BridaViaServiceStatus {
    Success,
    Failed,
    BadRequest,
    Unauthorized,
    NetworkError,
    ServerError,
    Timeout,
    Conflict,
    UnregisteredTag,
    InvalidData,
    DeviceError
}
