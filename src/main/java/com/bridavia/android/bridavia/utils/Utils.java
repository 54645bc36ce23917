package com.bridavia.android.bridavia.utils;

import android.bluetooth.BluetoothAdapter;

public class Utils {

    public static int ENABLE_BT_REQ = 1;

    /***
     * Check if bluetooth is available and enabled
     * @return true if a bluetooth adapter exists and is enabled
     */
    public static boolean isBluetoothAvailable() {
        boolean result = false;
        // This is null on devices without Bluetooth hardware, so the result then stays false.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            result = bluetoothAdapter.isEnabled();
        }
        return result;
    }
}
