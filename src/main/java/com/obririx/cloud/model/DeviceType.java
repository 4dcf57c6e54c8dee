package com.obririx.cloud.model;

/**
 * One entry of the add-device grid: its device type (see DeviceInfo.DEVICE_TYPE_*), the shown name
 * and, for devices provisioned over BLE, the name prefix they advertise.
 */
public class DeviceType {
    private String devicetype;
    private String name;
    private String blePrefix;

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBlePrefix() {
        return blePrefix;
    }

    public void setBlePrefix(String blePrefix) {
        this.blePrefix = blePrefix;
    }
}
