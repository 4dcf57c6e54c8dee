package com.obririx.cloud.model;

/**
 * Describes one selectable mode of a device: its display name, numeric code, default temperature,
 * default water flow, and whether it is selected. isSelect is a plain flag, so keeping only one
 * mode selected is left to the code that sets it.
 */
public class DeviceMode {
    private boolean isSelect;
    private String mode;
    private int modeCode;
    private int defaultTemp; //设备某个模式默认的温度
    private int defaultWaterQuantity; //设备某个模式默认的流量

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getModeCode() {
        return modeCode;
    }

    public void setModeCode(int modeCode) {
        this.modeCode = modeCode;
    }

    public int getDefaultTemp() {
        return defaultTemp;
    }

    public void setDefaultTemp(int defaultTemp) {
        this.defaultTemp = defaultTemp;
    }

    public int getDefaultWaterQuantity() {
        return defaultWaterQuantity;
    }

    public void setDefaultWaterQuantity(int defaultWaterQuantity) {
        this.defaultWaterQuantity = defaultWaterQuantity;
    }
}
