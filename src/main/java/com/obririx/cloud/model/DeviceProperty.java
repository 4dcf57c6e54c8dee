package com.obririx.cloud.model;

/**
 * One reported property value of a device, e.g. a water heater frame as a hex string.
 */
public class DeviceProperty {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
