/*
 * Lets a peripheral report status changes, ask whether to continue with a given tag, and report
 * its final outcome.
 */
package com.valtabex.sdk.airline;

interface BridaViaPeripheralCallback {

    void onBridaViaPeripheralStatusUpdate(BaseBridaViaPeripheral peripheral, BridaViaStatus bridaViaUpdateStatus);
    
    boolean shouldBridaViaPeripheralContinue(BaseBridaViaPeripheral peripheral, BaseBridaVia bridaVia);
    
    boolean onBridaViaPeripheralFinished(BaseBridaViaPeripheral peripheral, BridaViaStatus bridaViaUpdateStatus, BaseBridaVia bridaVia);
}
