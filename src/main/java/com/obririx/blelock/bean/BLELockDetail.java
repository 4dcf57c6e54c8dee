package com.obririx.blelock.bean;

/**
 * The lock record from select_detail_by_did_cid "data", parsed by fastjson: id is the generic
 * device key id, deviceDiyKeyid the nxp/DIY id, nxpDeviceName the lock's name.
 */
public class BLELockDetail {

    private String id;

    private String deviceDiyKeyid;

    private String nxpDeviceName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceDiyKeyid() {
        return deviceDiyKeyid;
    }

    public void setDeviceDiyKeyid(String deviceDiyKeyid) {
        this.deviceDiyKeyid = deviceDiyKeyid;
    }

    public String getNxpDeviceName() {
        return nxpDeviceName;
    }

    public void setNxpDeviceName(String nxpDeviceName) {
        this.nxpDeviceName = nxpDeviceName;
    }
}
