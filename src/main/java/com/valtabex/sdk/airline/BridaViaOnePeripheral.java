/*
 * Fits the shared BLE peripheral flow to BridaVia One tags. The constructor fills the inherited
 * command frames and GATT UUIDs, and the four operations defer to the superclass. Notifications on
 * the receive characteristic are appended to deviceData until its total length equals the size
 * expected for the current stage, which then moves the connection stage forward.
 */
package com.valtabex.sdk.airline;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Peripheral for BridaVia One tags. It supplies this model's command frames and UUIDs and decides
 * when a buffered response is complete.
 */
class BridaViaOnePeripheral extends BaseBridaViaPeripheral {

  /**
   * These fields are declared in the superclass, and this constructor gives them this model's
   * values. clientCharacteristicConfig is the standard Bluetooth Client Characteristic
   * Configuration descriptor, 0x2902.
   */
  public BridaViaOnePeripheral(BridaViaPeripheralCallback callback, BridaViaApiClient bridaViaApiClient) {
    super(callback, bridaViaApiClient);
    devicePropertyRequest = new byte[]{(byte) 0xD5, 0x01, 0x01, (byte) 0xFF};
    startSessionRequest = new byte[]{(byte) 0xD5, 0x04, 0x01, 0x00};
    clientCharacteristicConfig ="00002902-0000-1000-8000-00805f9b34fb";

    this.serviceGuid = BridaViaOneConstants.serviceGUID;
    this.transmitGuid = BridaViaOneConstants.transmitGUID;
    this.receiveGuid = BridaViaOneConstants.receiveGUID;
  }

  /**
   * The four operation overrides only delegate and add no BridaVia One behavior.
   */
  @Override
  public void UpdateBridaVia(Context context, BluetoothDevice device, Object iataTagData) {
    super.UpdateBridaVia(context, device, iataTagData);
  }

  @Override
  public void RegisterBridaVia(Context context, BluetoothDevice device, String scannedBarcode) {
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

  // Device (bluetooth) callbacks
  @Override
  public void onCharacteristicChanged(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
    // The superclass handler runs first for every notification, before the receive-UUID filter
    // below.
    super.onCharacteristicChanged(bluetoothGatt, bluetoothGattCharacteristic);

    if (!bluetoothGattCharacteristic.getUuid().equals(UUID.fromString(this.receiveGuid))) {
      return;
    }

    byte[] responseValue = bluetoothGattCharacteristic.getValue();

    // A short first packet, arriving while nothing is buffered, is treated as a firmware error
    // report rather than a fragment. For example, an 8-byte first notification ends with
    // FirmwareErrorReceived. Later short packets are accepted as tails.
    if (deviceData.length == 0 && responseValue.length < 20) {
      Log.d("BridaViaSdk", "On CharacteristicChanged - Response incomplete, device reported an error!");
      updateConnectionStage(BridaViaConnectionStage.FirmwareErrorReceived, bluetoothGatt);
      return;
    }

    if (responseValue != null) {
      deviceData = combine(deviceData, bluetoothGattCharacteristic.getValue());
    }

    // Advance the stage once the full response for the current request has arrived
    if (peripheralStage == BridaViaConnectionStage.DeviceInfoRequested && deviceData.length == 69) {
      // Lengths are exact totals of all buffered bytes. For device info, notifications of 20, 20,
      // 20 and 9 bytes reach 69 and advance the stage. If the buffer overshoots a target, the
      // stage does not advance here.
      updateConnectionStage(BridaViaConnectionStage.DeviceInfoReceived, bluetoothGatt);
    }
    if (peripheralStage == BridaViaConnectionStage.SessionRequested && deviceData.length == 59) {
      updateConnectionStage(BridaViaConnectionStage.SessionStarted, bluetoothGatt);
    }
    if (peripheralStage == BridaViaConnectionStage.UpdateRequested && deviceData.length == 61) {
      updateConnectionStage(BridaViaConnectionStage.UpdateCompleted, bluetoothGatt);
    }
  }
}
