package com.valtabex.sdk.airline;

/**
 * Callback protocol for the BridaViaScannerService class.
 */
interface BridaViaScannerServiceCallback {

    /**
     * Generic Bag Tag status change notifications.
     * @param bridaViaStatus The BridaViaStatus which has change or is currently in progress.
     */
    void onBridaViaStatusUpdate(BridaViaStatus bridaViaStatus);

    /**
     * Notifications for Bag Tag update updates from the BridaViaScannerService class.
     * @param bridaViaScannerService The instance of the calling BridaViaScannerService.
     * @param bridaViaStatus The BridaViaStatus which has changed or is currently in progress.
     * @param bridaVia The BridaVia which is currently being updated.
     * @param bridaViaPayload The associated BridaViaPayload used for the update operation.
     */
    void bridaViaUpdated(BridaViaScannerService bridaViaScannerService, BridaViaStatus bridaViaStatus,
                               BaseBridaVia bridaVia, BridaViaPayload bridaViaPayload);

    /**
     * Notifications for Bag Tag registrations from the BridaViaScannerService class.
     * @param bridaViaScannerService The BridaViaScannerService instance calling the method.
     * @param bridaViaStatus The BridaViaStatus which has changed or is currently in progress.
     * @param bridaVia The BridaVia which is currently being registered.
     * @param bridaViaPayload The BridaViaPayload used for the registration.
     */
    void bridaViaRegistered(BridaViaScannerService bridaViaScannerService, BridaViaStatus bridaViaStatus,
                          BaseBridaVia bridaVia, BridaViaPayload bridaViaPayload);
    
    /**
     * Notifications for Bag Tag deregistrations from the BridaViaScannerService class.
     * @param bridaViaScannerService The BridaViaScannerService instance calling the method.
     * @param bridaViaStatus The BridaViaStatus which has changed or is currently in progress.
     * @param bridaVia The BridaVia which is currently being deregistered.
     * @param bridaViaPayload The BridaViaPayload used for the deregistration.
     */
    void bridaViaDeregistered(BridaViaScannerService bridaViaScannerService, BridaViaStatus bridaViaStatus,
                            BaseBridaVia bridaVia, BridaViaPayload bridaViaPayload);
}
