package com.valtabex.sdk.airline;

/**
 * What the SDK reports about the tag an operation ran on: its uid and the state it read from it.
 */
public class BridaViaPayload {
    private byte[] deviceId;
    private String firmwareVersion;
    private Integer batteryLevel;
    private Integer temperature;
    private Integer lastStatus;

    public BridaViaPayload(byte[] deviceId) {
        this.deviceId = deviceId;
    }

    public byte[] getDeviceId() {
        return deviceId;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public void setLastStatus(Integer lastStatus) {
        this.lastStatus = lastStatus;
    }
}
