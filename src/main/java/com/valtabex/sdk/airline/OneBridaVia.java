/*
 * Parses a raw byte array describing one bag tag into fields. After the base class reads its part,
 * this code reads a signed temperature and a status word, then a run of optional fields chosen by
 * the bits of optionCode, and logs what it found. The optional fields sit back to back in bit
 * order (0x01, 0x02, 0x04, 0x08, 0x10), so one local cursor walks them and each present field
 * shifts the offset of every later one. When the uCode bit is set, the 12 uCode bytes are also
 * turned into a GUID string in 8-4-4-4-12 form.
 */
package com.valtabex.sdk.airline;

import android.util.Log;

import com.valtabex.sdk.airline.helpers.ArrayFormatter;
import com.valtabex.sdk.airline.helpers.LH;

import java.util.Arrays;

/**
 * BridaVia device
 */
class OneBridaVia extends BaseBridaVia {

    // region Bag Tag Property

    public Integer temperature;
    /**
     * Set from bytes 8 and 9 read big-endian with the high byte keeping its sign, so 0x01,0x2C
     * gives 300 and a high byte of 0x80 or above gives a negative number.
     */
    public Integer lastStatus;
    /**
     * Set only when option bit 0x10 is present: the 8 bytes as 16 lowercase hex digits with no
     * separators; otherwise it stays null.
     */
    public String BSN;
    /**
     * Bit mask choosing which optional fields follow the status word; 0, as set by the first
     * constructor, means none are read.
     */
    private Byte optionCode;
    /**
     * Raw 12 uCode bytes, kept so the GUID can be built from them after parsing.
     */
    private byte[] uCodeData;
    /**
     * Address type byte that follows the 6-byte MAC; null unless bit 0x04 is set.
     */
    private Byte bluetoothType;

    // endregion

    // region Setup

    public OneBridaVia(byte[] data, String name, String identifier) {
        super(data, name, identifier);
        // Both constructors start parsing at offset 2 and differ only in the option mask;
        // optionCode is assigned before setup runs because setup reads it.
        optionCode = 0;
        int cursor = 2;
        setup(data, cursor);
    }

    public OneBridaVia(byte[] data, String name, String identifier, Byte optionCode) {
        super(data, name, identifier);
        this.optionCode = optionCode;
        int cursor = 2;
        setup(data, cursor);
    }

    @Override
    protected void setup(byte[] value, int cursor) {
        super.setup(value, cursor);
        // cursor is a local copy, so what the base parse consumes is not seen here; the fixed skip
        // of 4 puts the temperature at offset 6 when parsing starts at 2.
        cursor += 4;
        byte[] temp = Arrays.copyOfRange(value, cursor, cursor + 2);
        // The high byte is shifted without masking and so keeps its sign: bytes 0xFF,0x38 give
        // -256 + 56 = -200, a signed big-endian 16-bit value.
        temperature = temp[0] << 8;
        temperature += temp[1] & 0xFF;
        cursor += 2;
        byte[] lastStatusRawData = Arrays.copyOfRange(value, cursor, cursor + 2);
        // Same big-endian layout from offsets 8 and 9, which leaves the optional fields starting
        // at offset 10.
        lastStatus = lastStatusRawData[0] << 8 | (lastStatusRawData[1] & 0xFF);
        cursor += 2;
        byte[] optionData;
        // Fields are read in fixed bit order; mask 0x0A, for example, reads the nTag from offsets
        // 10 to 16 and the uCode from 17 to 28. Arrays.copyOfRange zero-fills past the end of
        // value, so short input gives zero bytes in these copies rather than an exception.
        if ((optionCode & 0x01) > 0) {
            // UID (7 bytes)
            uid = Arrays.copyOfRange(value, cursor, cursor + 7).clone();
            cursor += 7;
        }
        if ((optionCode & 0x02) > 0) {
            // nTag UID (7 bytes)
            optionData = Arrays.copyOfRange(value, cursor, cursor + 7);
            // %02x prints each byte, negative ones included, as two lowercase hex digits, giving
            // 20 characters with colons. btUid gets this value too, but bit 0x04 below overwrites
            // it with the MAC when both bits are set.
            btUid = nTag =
                    String.format(
                            "%02x:%02x:%02x:%02x:%02x:%02x:%02x",
                            optionData[0],
                            optionData[1],
                            optionData[2],
                            optionData[3],
                            optionData[4],
                            optionData[5],
                            optionData[6]);
            cursor += 7;
        }
        if ((optionCode & 0x04) > 0) {
            // BT Mac Address (6 bytes)
            optionData = Arrays.copyOfRange(value, cursor, cursor + 6);
            btUid =
                    String.format(
                            "%02x:%02x:%02x:%02x:%02x:%02x",
                            optionData[0],
                            optionData[1],
                            optionData[2],
                            optionData[3],
                            optionData[4],
                            optionData[5]);
            cursor += 6;
            // BT Mac Address Type (1 byte)
            bluetoothType = value[cursor];
            cursor += 1;
        }
        if ((optionCode & 0x08) > 0) {
            // uCode (12 bytes)
            uCodeData = Arrays.copyOfRange(value, cursor, cursor + 12);
            uCode =
                    String.format(
                            "%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x",
                            uCodeData[0],
                            uCodeData[1],
                            uCodeData[2],
                            uCodeData[3],
                            uCodeData[4],
                            uCodeData[5],
                            uCodeData[6],
                            uCodeData[7],
                            uCodeData[8],
                            uCodeData[9],
                            uCodeData[10],
                            uCodeData[11]);
            cursor += 12;
        }
        // The last optional field, so the cursor is not advanced after it.
        if ((optionCode & 0x10) > 0) {
            // BSN (8 bytes)
            optionData = Arrays.copyOfRange(value, cursor, cursor + 8);
            BSN =
                    String.format(
                            "%02x%02x%02x%02x%02x%02x%02x%02x",
                            optionData[0],
                            optionData[1],
                            optionData[2],
                            optionData[3],
                            optionData[4],
                            optionData[5],
                            optionData[6],
                            optionData[7]);
        }

        // The logging repeats the parse's bit tests so that only fields that were read are
        // printed.
        Log.d("BridaViaSdk", String.format("BridaVia Device found: %s", name));
        Log.d("BridaViaSdk", String.format("\t- Identifier: %s", identifier));
        Log.d("BridaViaSdk", String.format("\t- Firmware version: %s", firmwareVersion));
        Log.d("BridaViaSdk", String.format("\t- Battery level: %s", batteryLevel));
        Log.d("BridaViaSdk", String.format("\t- Temperature: %s", temperature));
        Log.d("BridaViaSdk", String.format("\t- Last Status: %s", lastStatus));
        if ((optionCode & 0x01) > 0){
            Log.d("BridaViaSdk", String.format("\t- Device UID: %s", ArrayFormatter.toString(uid, ' ')));
        }
        if ((optionCode & 0x02) > 0) {
            Log.d("BridaViaSdk", String.format("\t- nTag: %s", nTag));
        }
        if ((optionCode & 0x04) > 0) {
            Log.d("BridaViaSdk", String.format("\t- Device BT MAC: %s", btUid));
            Log.d("BridaViaSdk", String.format("\t- Device BT Mac Type: %02X", bluetoothType));
        }
        if ((optionCode & 0x08) > 0) {
            // GUID is assigned here, inside the logging block, so it is set only when bit 0x08 is
            // present, and it is null if the generator rejects the uCode.
            GUID = generateGuidFromUCode(uCodeData);
            Log.d("BridaViaSdk", String.format("\t- uCode: %s", uCode));
            Log.d("BridaViaSdk", String.format("\t- GUID: %s", GUID));
        }
        if ((optionCode & 0x10) > 0) {
            Log.d("BridaViaSdk", String.format("\t- BSN: %s", BSN));
        }
    }

    // endregion

    // region GUID

    /**
     * Generate GUID from uCode
     *
     * @param uCode byte array of uCode of Bag Tag
     * @return GUID derived from given uCode
     */
    @Override
    protected String generateGuidFromUCode(byte[] uCode) {
        // Needs at least 12 bytes: a shorter array throws on the index reads before the length
        // check is reached.
        StringBuilder guid =
                new StringBuilder(
                        String.format(
                                "%02x%02x%02x%02x%02x%02x",
                                uCode[6],
                                uCode[7],
                                uCode[8],
                                uCode[9],
                                uCode[10],
                                uCode[11]));
        if (guid.length() != 12) {
            LH.w("Did not receive a correct uCode to generate GUID from!");
            return null;
        }

        // With bytes 00 11 22 33 44 55 66 77 88 99 aa bb the builder holds 66778899aabb. Inserting
        // '4' at 0 and 'A' at 4 gives 4667A78899aabb. Prepending bytes 0-5 and appending 454254
        // then makes 0011223344554667A78899aabb454254, 32 characters.
        guid.insert(0, '4');
        guid.insert(4, 'A');
        guid.insert(
                0,
                String.format(
                        "%02x%02x%02x%02x%02x%02x",
                        uCode[0],
                        uCode[1],
                        uCode[2],
                        uCode[3],
                        uCode[4],
                        uCode[5]));
        guid.append("454254");

        // The 32 characters are split as 8-4-4-4 plus the remaining 12 and uppercased, so the
        // example gives 00112233-4455-4667-A788-99AABB454254, with the inserted '4' leading the
        // third group and 'A' the fourth.
        return guid.toString()
                .replaceFirst(
                        "([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]+)",
                        "$1-$2-$3-$4-$5")
                .toUpperCase();
    }

    // endregion
}
