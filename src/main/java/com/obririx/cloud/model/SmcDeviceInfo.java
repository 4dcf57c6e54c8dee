package com.obririx.cloud.model;

import java.io.Serializable;

/**
 * A device of the cloud. deviceType is one of DeviceInfo.DEVICE_TYPE_*, status "offline" when the
 * device is offline; productVO is the device's product. powerOn and selected are kept by the app
 * only. Serializable, so productVO must stay Serializable too.
 */
public class SmcDeviceInfo implements Serializable {
    private String id;
    private String nickName;
    private String deviceName;
    private String deviceType;
    private String deviceDiyKeyid;
    private String status;
    private String productKeyid;
    private SmcProduct productVO;
    private boolean powerOn;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * A BLE lock ("nxp") talks to the phone over Bluetooth, not through the cloud.
     */
    public boolean isBleDevice() {
        return DeviceInfo.DEVICE_TYPE_BLE_LOCK.equals(deviceType);
    }

    public String getDeviceDiyKeyid() {
        return deviceDiyKeyid;
    }

    public void setDeviceDiyKeyid(String deviceDiyKeyid) {
        this.deviceDiyKeyid = deviceDiyKeyid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProductKeyid() {
        return productKeyid;
    }

    public void setProductKeyid(String productKeyid) {
        this.productKeyid = productKeyid;
    }

    public SmcProduct getProductVO() {
        return productVO;
    }

    public void setProductVO(SmcProduct productVO) {
        this.productVO = productVO;
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
