/*
 * States that a tag operation reports to its status handler: waiting and connecting, then reading,
 * updating and verifying, and the failure cases such as timeouts, rejections and firmware errors.
 */
package com.valtabex.sdk.airline;

/**
 * States a tag operation passes through, reported to the BridaViaStatusHandler.
 */
public enum BridaViaStatus {
    Unknown,
    Idle,
    WaitForTag,
    Connecting,
    Connected,
    Disconnected,
    TagLostConnection,
    TagConnectionTimeout,
    GetDeviceProperties,
    StartSession,
    DownloadData,
    NoTagData,
    UpdateTag,
    Verifying,
    TagUpdated,
    DisplayUpdated,
    Error,
    FirmwareError,
    FirmwareNotSupported,
    SessionTimeout,
    UpdateTagRejected,
    UnregisteredTag,
    Conflict
}
