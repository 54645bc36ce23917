/*
 * Holds a scanned device's name, Bluetooth address and status. setup decodes firmware version and
 * battery level from a raw tag starting at a given offset, and generateGuidFromUCode turns a
 * six-byte uCode into a UUID-style string.
 */
package com.valtabex.sdk.airline;

import com.valtabex.sdk.airline.helpers.LH;

import java.util.Arrays;

/**
 * Base class for BridaVia devices
 */
class BaseBridaVia {
    protected String name;
    protected String identifier;
    protected String btUid;
    protected String nTag;
    protected String uCode;
    public String firmwareVersion;
    public Integer batteryLevel;
    public byte[] uid;
	public String GUID;


    public BaseBridaVia(byte[] rawTag, String friendlyName, String bluetoothAddress) {
        name = friendlyName;
        identifier = bluetoothAddress;
    }


    protected void setup(byte[] rawTag, int pos) {

        // Firmware version
        byte[] revs = Arrays.copyOfRange(rawTag, pos, pos+2);
        // Major byte unpadded, minor byte as two hex digits: bytes 0x01 and 0x05 give "1.05".
        firmwareVersion = String.format("%x.%02x", revs[0], revs[1]);

        //Battery level, big-endian unsigned 16 bit
        byte[] battLvl = Arrays.copyOfRange(rawTag, pos+2, pos+4);
        // Masking with 0xFF stops sign extension: bytes 0x01 and 0xF4 give 256 + 244 = 500.
        batteryLevel = (battLvl[0] & 0xFF) << 8;
        batteryLevel += battLvl[1] & 0xFF;
    }

	/**
	 * Needs at least six bytes; fixed hex is added so the result has 32 hex digits, split
	 * 8-4-4-4-12 and upper-cased.
	 */
	protected String generateGuidFromUCode(byte[] uCode)
	{
		StringBuilder uCodeString = new StringBuilder(String.format("%02x%02x%02x%02x%02x%02x", uCode[0], uCode[1], uCode[2], uCode[3], uCode[4], uCode[5]));
		if (uCodeString.length() != 12)
		{
			LH.w("Did not receive a correct uCode to generate GUID from!");
			return null;
		}

		uCodeString.insert(0, "4");
		// Index 4 falls inside the uCode digits: 010203040506 becomes 4010203040506, then
		// 4010A203040506.
		uCodeString.insert(4, "A");

		//Prepend the standard header
		uCodeString.insert(0, "E200688D0000");


		//Append some default identifiers
		uCodeString.append("454254"); // "EBT"

		//Convert the serial to uuid format and we are done
		return uCodeString.toString().replaceFirst("([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]+)", "$1-$2-$3-$4-$5").toUpperCase();
	}

    /**
     * Gives colon-separated lowercase hex only for exactly seven bytes.
     */
    public String uidText() {
        if (uid.length != 7) return "";
        return String.format("%02x:%02x:%02x:%02x:%02x:%02x:%02x", uid[0], uid[1], uid[2], uid[3], uid[4], uid[5], uid[6]);
    }

}
