package com.obririx.cloud.model;

import com.obririx.blelock.bean.TempKeyData;

import java.io.Serializable;

/**
 * A user's binding to a device. isAdmin 1 means the user manages the device; thirdType
 * ("passWord" or "nxpAdmin") and thirdKeyid tie a BLE lock key to it. tempKeyData is filled in by
 * the app when the binding comes from a shared temporary key.
 */
public class SmcUserDevice implements Serializable {
    private String id;
    private String userKeyid;
    private String deviceKeyid;
    private int isAdmin;
    private String thirdType;
    private String thirdKeyid;
    private SmcDeviceInfo deviceVO;
    private TempKeyData tempKeyData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserKeyid() {
        return userKeyid;
    }

    public void setUserKeyid(String userKeyid) {
        this.userKeyid = userKeyid;
    }

    public String getDeviceKeyid() {
        return deviceKeyid;
    }

    public void setDeviceKeyid(String deviceKeyid) {
        this.deviceKeyid = deviceKeyid;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public String getThirdKeyid() {
        return thirdKeyid;
    }

    public void setThirdKeyid(String thirdKeyid) {
        this.thirdKeyid = thirdKeyid;
    }

    public SmcDeviceInfo getDeviceVO() {
        return deviceVO;
    }

    public void setDeviceVO(SmcDeviceInfo deviceVO) {
        this.deviceVO = deviceVO;
    }

    public TempKeyData getTempKeyData() {
        return tempKeyData;
    }

    public void setTempKeyData(TempKeyData tempKeyData) {
        this.tempKeyData = tempKeyData;
    }
}
