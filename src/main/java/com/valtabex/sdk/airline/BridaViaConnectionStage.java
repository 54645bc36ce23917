package com.valtabex.sdk.airline;

/**
 * Steps of one tag connection, in the order BaseBridaViaPeripheral walks through them.
 */
enum BridaViaConnectionStage {
    ServiceDiscoveryPending,
    ServiceDiscoveryReceived,
    CharacteristicsRequested,
    CharacteristicsReceived,
    DeviceInfoRequested,
    DeviceInfoReceived,
    SessionRequested,
    SessionStarted,
    DownloadingUpdate,
    UpdateRequested,
    UpdateCompleted,
    VerificationRequested,
    VerificationReceived,
    ErrorReceived,
    FirmwareErrorReceived
}
