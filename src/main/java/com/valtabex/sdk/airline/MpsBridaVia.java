package com.valtabex.sdk.airline;

import android.util.Log;

import java.util.Arrays;

/**
 * A DS BridaVia tag parsed from a device data dump: firmware and battery from position 2, the
 * 7-byte uid at 10 and the 12-byte uCode at 31, the layout the other two models use with all
 * optional fields present.
 */
class MpsBridaVia extends BaseBridaVia {

    public MpsBridaVia(byte[] dataDump, String mDeviceName, String mIdentifier) {
        super(dataDump, mDeviceName, mIdentifier);
        setup(dataDump, 2);
        uid = Arrays.copyOfRange(dataDump, 10, 17);
        GUID = generateGuidFromUCode(Arrays.copyOfRange(dataDump, 31, 43));

        Log.d("BridaViaSdk", String.format("DS BridaVia Device found: %s", name));
        Log.d("BridaViaSdk", String.format("\t- Firmware version: %s", firmwareVersion));
        Log.d("BridaViaSdk", String.format("\t- Battery level: %s", batteryLevel));
        Log.d("BridaViaSdk", String.format("\t- GUID: %s", GUID));
    }
}
