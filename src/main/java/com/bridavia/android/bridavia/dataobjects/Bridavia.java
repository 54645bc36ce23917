package com.bridavia.android.bridavia.dataobjects;

/**
 * A bag tag registered to the account, as listed on the My bag tags screen. The uid is hex text,
 * or "NONE" for the placeholder row.
 */
public class Bridavia {
    private String uid;
    private String batteryLevel;
    private String firmwareVersion;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
