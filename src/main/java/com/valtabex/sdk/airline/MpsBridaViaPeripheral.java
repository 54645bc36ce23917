/*
 * Adapts the generic peripheral to the DS BridaVia model. The constructor sets the two command
 * frames and the service, transmit and receive UUIDs the base class uses. onCharacteristicChanged
 * appends each receive notification to deviceData. It moves the connection stage forward when the
 * buffer reaches the exact total for the pending request: 69 bytes for device info, 59 for the
 * session and 61 for the update.
 */
package com.valtabex.sdk.airline;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.UUID;

/**
 * Peripheral for DS BridaVia tags. It supplies this model's command frames and UUIDs and decides
 * when a buffered response is complete.
 */
class MpsBridaViaPeripheral extends BaseBridaViaPeripheral {

    public MpsBridaViaPeripheral(BridaViaPeripheralCallback callback, BridaViaApiClient bridaViaApiClient) {
        super(callback, bridaViaApiClient);
        devicePropertyRequest = new byte[]{(byte) 0xD5, 0x01, 0x01, (byte) 0xFF};
        startSessionRequest = new byte[]{(byte) 0xD5, 0x04, 0x01, 0x00};
        // Standard Bluetooth Client Characteristic Configuration descriptor, 0x2902.
        clientCharacteristicConfig = "00002902-0000-1000-8000-00805f9b34fb";

        serviceGuid = BridaViaOneConstants.serviceGUID;
        transmitGuid = BridaViaOneConstants.transmitGUID;
        receiveGuid = BridaViaOneConstants.receiveGUID;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The base handler runs first for every notification, including those from other
        // characteristics.
        super.onCharacteristicChanged(gatt, characteristic);

        if (!characteristic.getUuid().equals(UUID.fromString(receiveGuid))) {
            return;
        }

        byte[] value = characteristic.getValue();
        // A first chunk shorter than 20 bytes is the tag reporting an error.
        if (deviceData.length == 0 && value.length < 20) {
            Log.d("BridaViaSdk", "On CharacteristicChanged - Response incomplete, device reported an error!");
            updateConnectionStage(BridaViaConnectionStage.FirmwareErrorReceived, gatt);
            return;
        }

        deviceData = combine(deviceData, value);

        // The totals are checked for equality, not as a minimum. For example, chunks of 20, 20, 20
        // and 9 bytes complete device info at 69 bytes. A buffer that jumps past 69 never matches,
        // so the stage stays at DeviceInfoRequested.
        if (peripheralStage == BridaViaConnectionStage.DeviceInfoRequested && deviceData.length == 69) {
            updateConnectionStage(BridaViaConnectionStage.DeviceInfoReceived, gatt);
        }
        if (peripheralStage == BridaViaConnectionStage.SessionRequested && deviceData.length == 59) {
            updateConnectionStage(BridaViaConnectionStage.SessionStarted, gatt);
        }
        if (peripheralStage == BridaViaConnectionStage.UpdateRequested && deviceData.length == 61) {
            updateConnectionStage(BridaViaConnectionStage.UpdateCompleted, gatt);
        }
    }
}
