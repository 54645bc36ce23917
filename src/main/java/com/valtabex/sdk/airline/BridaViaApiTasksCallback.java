/*
 * Receives device task outcomes. Update, register and deregister report a status, the GATT
 * connection and characteristic bytes; verify reports only status and connection.
 */
package com.valtabex.sdk.airline;

import android.bluetooth.BluetoothGatt;

interface BridaViaApiTasksCallback {
    void updateDataResult (BridaViaApiStatus status, BluetoothGatt gatt, byte[] characteristic);
    void registerDataResult (BridaViaApiStatus status, BluetoothGatt gatt, byte[] characteristic);
    void deregisterDataResult (BridaViaApiStatus status, BluetoothGatt gatt, byte[] characteristic);
    void verifyResult(BridaViaApiStatus status, BluetoothGatt gatt);
}
