/*
 * Decodes a device's raw data dump into fields. After the base class reads its part, the code
 * reads temperature and last status, then the optional blocks selected by the bits of optionCode.
 * It logs everything found and, when a uCode is present, derives a GUID from it. Both constructors
 * start parsing at position 2, and every read here sits at position + 4 or later. Optional blocks
 * that are present are packed back to back in bit order, so each one moves the start of the next.
 */
package com.valtabex.sdk.airline;

import android.util.Log;

import com.valtabex.sdk.airline.helpers.ArrayFormatter;
import com.valtabex.sdk.airline.helpers.LH;

import java.util.Arrays;

class BridaViaOne extends BaseBridaVia {
    public Integer temperature;
    public Integer lastStatus;
    public String BSN;
    private Byte optionCode;
    private Byte bluetoothType;
    private byte[] uCodeData;

    /**
     * Creates a device without optional information.
     *
     * @param dataDump      data from the device
     * @param mDeviceName   device name
     * @param mIdentifier   device identifier
     */
    public BridaViaOne(byte[] dataDump, String mDeviceName, String mIdentifier) {
        super(dataDump, mDeviceName, mIdentifier);
        // With optionCode 0, no optional block is read. The second constructor's optionCode must
        // not be null, because setup unboxes it.
        optionCode=0;
        setup(dataDump, 2);
    }

    public BridaViaOne(byte[] dataDump, String mDeviceName, String mIdentifier, Byte optionCode) {
        super(dataDump, mDeviceName, mIdentifier);
        this.optionCode = optionCode;
        setup(dataDump, 2);
    }

    @Override
    protected void setup(byte[] dataDump, int position) {
        // position is a local copy, so the base call cannot move it. With the constructors' value
        // of 2, the reads below begin at index 6.
        super.setup(dataDump,position);

        // Temperature
        byte[] mTempByte = Arrays.copyOfRange(dataDump, position+4, position+6);
        // Big-endian 16-bit value: the high byte keeps its sign and the low byte is masked, so
        // bytes FF 38 give -256 + 56 = -200.
        temperature = mTempByte[0] <<8;
        temperature += mTempByte[1] & 0xFF;
        position += 2;

        // Last status
        byte[] lastStatusByte = Arrays.copyOfRange(dataDump, position+4, position+6);
        // Same two-byte layout, at indices 8 and 9 when position is 2; bytes 01 02 give 258.
        lastStatus = lastStatusByte[0] << 8 | (lastStatusByte[1] & 0xFF);
        position += 2;

        // Optional information
        if ((optionCode&1)>0) {
            uid = Arrays.copyOfRange(dataDump, position+4, position+4+7).clone();
            position += 7;
        }

        if ((optionCode&2)>0) {
            byte [] nTagByte = Arrays.copyOfRange(dataDump, position+4, position+4+7);
            nTag = String.format("%02x:%02x:%02x:%02x:%02x:%02x:%02x",nTagByte[0], nTagByte[1], nTagByte[2], nTagByte[3], nTagByte[4], nTagByte[5], nTagByte[6]);
            // btUid takes the nTag text. If bit 4 is also set, the MAC read below overwrites it.
            btUid = nTag;
            position += 7;
        }

        if ((optionCode&4)>0) {
            byte [] btUidByte  = Arrays.copyOfRange(dataDump, position+4, position+4+6);
            btUid = String.format("%02x:%02x:%02x:%02x:%02x:%02x",btUidByte[0], btUidByte[1], btUidByte[2], btUidByte[3], btUidByte[4], btUidByte[5]);
            // The type byte follows the six MAC bytes, which is why position moves by 7.
            bluetoothType = dataDump[position+10];
            position += 7;
        }

        if ((optionCode&8)>0) {
            // With optionCode 12 (bits 4 and 8), the MAC sits at indices 10 to 15, its type at 16
            // and the uCode at 17 to 28.
            uCodeData = Arrays.copyOfRange(dataDump, position+4, position+4+12);
            uCode = String.format("%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x",
                    uCodeData[0], uCodeData[1], uCodeData[2], uCodeData[3],
                    uCodeData[4], uCodeData[5], uCodeData[6], uCodeData[7],
                    uCodeData[8], uCodeData[9], uCodeData[10], uCodeData[11]);
            position += 12;
        }

        if ((optionCode&16)>0) {
            // This is the last block, so position is not advanced; its bytes print as 16 hex
            // digits with no separators.
            byte [] BSNByte = Arrays.copyOfRange(dataDump, position+4, position+4+8);
            BSN = String.format("%02x%02x%02x%02x%02x%02x%02x%02x",BSNByte[0], BSNByte[1], BSNByte[2], BSNByte[3], BSNByte[4], BSNByte[5], BSNByte[6], BSNByte[7]);
        }

        Log.d("BridaViaSdk", String.format("BridaVia Device found: %s", name));
        Log.d("BridaViaSdk", String.format("\t- Identifier: %s", identifier));
        Log.d("BridaViaSdk", String.format("\t- Firmware version: %s", firmwareVersion));
        Log.d("BridaViaSdk", String.format("\t- Battery level: %s", batteryLevel));
        Log.d("BridaViaSdk", String.format("\t- Temperature: %s", temperature));
        Log.d("BridaViaSdk", String.format("\t- Last Status: %s", lastStatus));
        if ((optionCode&1)>0) {
            Log.d("BridaViaSdk", String.format("\t- Device UID: %s", ArrayFormatter.toString(uid,' ')));
        }
        if ((optionCode&2)>0) {
            Log.d("BridaViaSdk", String.format("\t- nTag: %s", nTag));
        }
        if ((optionCode&4)>0) {
            Log.d("BridaViaSdk", String.format("\t- Device BT MAC: %s", btUid));
            Log.d("BridaViaSdk", String.format("\t- Device BT Mac Type: %02X", bluetoothType));
        }

        if ((optionCode&8)>0) {
            // GUID is assigned only inside this logging section, so removing these log calls would
            // also leave it unset.
            GUID = generateGuidFromUCode(uCodeData);
            Log.d("BridaViaSdk", String.format("\t- uCode: %s", uCode));
            Log.d("BridaViaSdk", String.format("\t- GUID: %s", GUID));
        }

        if ((optionCode&16)>0) {
            Log.d("BridaViaSdk", String.format("\t- BSN: %s", BSN));
        }
    }

    @Override
    protected String generateGuidFromUCode(byte[] uCodeData) {
        // Example for uCode bytes 00 11 22 33 44 55 66 77 88 99 AA BB: the last six give
        // 66778899aabb. The inserts make 4667A78899aabb, and prepending the first six gives 26
        // digits. The suffix brings the total to 32, which the regex splits as
        // 00112233-4455-4667-A788-99AABB454254.
        StringBuilder guidBuilder = new StringBuilder(String.format("%02x%02x%02x%02x%02x%02x",uCodeData[6], uCodeData[7], uCodeData[8], uCodeData[9], uCodeData[10], uCodeData[11]));
        if (guidBuilder.length() == 12) {
            // These two inserts place '4' in the version position and 'A' in the variant position
            // of the standard UUID text layout.
            guidBuilder.insert(0, '4');
            guidBuilder.insert(4, 'A');
            guidBuilder.insert(0, String.format("%02x%02x%02x%02x%02x%02x", uCodeData[0], uCodeData[1], uCodeData[2], uCodeData[3], uCodeData[4], uCodeData[5]));
            guidBuilder.append("454254"); // ASCII "EBT" in hexadecimal
            String formatted = guidBuilder.toString().replaceFirst("([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]+)", "$1-$2-$3-$4-$5");
            return formatted.toUpperCase();
        } else {
            LH.w("Did not receive a correct uCode to generate GUID from!");
        }
        return null;
    }
}
