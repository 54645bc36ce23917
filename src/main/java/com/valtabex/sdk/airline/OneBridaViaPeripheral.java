/*
 * Adapts the shared base peripheral logic to One Bag Tag devices over BLE. The constructor
 * supplies the request byte sequences, GATT UUIDs and descriptor UUID that the base class uses,
 * and the public operations delegate unchanged. onCharacteristicChanged collects notification
 * chunks from the receive characteristic into deviceData and moves the connection stage on when
 * the collected bytes reach the exact length expected for the current stage.
 */
package com.valtabex.sdk.airline;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Bag Tag Peripheral - connection of One Bag Tag devices
 */
class OneBridaViaPeripheral extends BaseBridaViaPeripheral {
    // region setup

    public OneBridaViaPeripheral(BridaViaPeripheralCallback bridaViaPeripheralCallback, BridaViaApiClient bridaViaApiClient) {
        super(bridaViaPeripheralCallback, bridaViaApiClient);
        devicePropertyRequest = new byte[]{(byte) 0xD5, 0x01, 0x01, (byte) 0xFF};
        startSessionRequest = new byte[]{(byte) 0xD5, 0x04, 0x01, 0x00};
        // Standard Bluetooth Client Characteristic Configuration descriptor (0x2902), through
        // which notifications are enabled.
        clientCharacteristicConfig = "00002902-0000-1000-8000-00805f9b34fb";
        serviceGuid = OneBridaViaConstants.serviceGUID;
        transmitGuid = OneBridaViaConstants.transmitGUID;
        receiveGuid = OneBridaViaConstants.receiveGUID;
    }

    // endregion

    // region Public Methods

    @Override
    public void UpdateBridaVia(
            Context context,
            BluetoothDevice device,
            Object iataTagData) {
        // These overrides add nothing and pass straight to the base class.
        super.UpdateBridaVia(context, device, iataTagData);
    }

    @Override
    public void RegisterBridaVia(
            Context context,
            BluetoothDevice device,
            String scannedBarcode) {
        super.RegisterBridaVia(context, device, scannedBarcode);
    }

    @Override
    public void DeregisterBridaVia(Context context, BluetoothDevice device) {
        super.DeregisterBridaVia(context, device);
    }

    @Override
    public void TestBridaVia(Context context, BluetoothDevice device) {
        super.TestBridaVia(context, device);
    }

    // endregion

    // region Callback Methods

    @Override
    public void onCharacteristicChanged(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // Notifications from other characteristics stop here, after the base class has seen them.
        if (!characteristic.getUuid().equals(UUID.fromString(receiveGuid)))
            return;

        byte[] tempValue = characteristic.getValue();
        // A first chunk shorter than 20 bytes, arriving when nothing has been collected yet, is
        // taken as an error report from the firmware and is not stored.
        if (deviceData.length == 0 && tempValue.length < 20) {
            Log.d(
                    "BridaViaSdk",
                    "On CharacteristicChanged - Response incomplete, device reported an error!");
            updateConnectionStage(BridaViaConnectionStage.FirmwareErrorReceived, gatt);
            return;
        }

        if (tempValue != null) {
            deviceData = combine(deviceData, characteristic.getValue());
        }

        // Totals must match exactly: 69 bytes for device info, 59 for a session and 61 for an
        // update; a total that steps past the value without hitting it does not advance the stage.
        if (peripheralStage == BridaViaConnectionStage.DeviceInfoRequested
                && deviceData.length == 69) {
            updateConnectionStage(BridaViaConnectionStage.DeviceInfoReceived, gatt);
        }

        if (peripheralStage == BridaViaConnectionStage.SessionRequested && deviceData.length == 59) {
            updateConnectionStage(BridaViaConnectionStage.SessionStarted, gatt);
        }

        if (peripheralStage == BridaViaConnectionStage.UpdateRequested && deviceData.length == 61) {
            updateConnectionStage(BridaViaConnectionStage.UpdateCompleted, gatt);
        }
    }

    // endregion
}
