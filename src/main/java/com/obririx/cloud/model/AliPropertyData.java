package com.obririx.cloud.model;

/**
 * One property of a device status reply: {"identifier","value"}. value comes as text, e.g. "1" for
 * LockState or "{\"Red\":r,\"Green\":g,\"Blue\":b}" for RGBColor.
 */
public class AliPropertyData {
    private String identifier;
    private String value;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
