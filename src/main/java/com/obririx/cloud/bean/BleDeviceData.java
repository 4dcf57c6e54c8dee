package com.obririx.cloud.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A scanned BLE device and the device type its name prefix maps to ("SmartDoor", "Light", "nxp").
 */
public class BleDeviceData {
    private String devicetype;
    private BluetoothDevice bleDevice;

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
    }
}
