package com.valtabex.sdk.airline;

/**
 * Outcome of a backend call made for a tag, as the peripheral sees it.
 */
enum BridaViaApiStatus {
    Success,
    Failed,
    Unauthorized,
    Forbidden,
    UnregisteredTag,
    Conflict,
    InvalidData,
    NetworkError,
    Timeout,
    ImplementationError
}
