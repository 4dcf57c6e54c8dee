/*
 * Links a device to an instruction by two long ids and an int sort value. All three are
 * primitives, so they read 0 until set.
 */
package com.obririx.cloud.model;

/**
 * 设备与场景关联model
 */
public class SceneDeviceModel {

    private long deviceId;
    private long instructId;
    private int sort;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getInstructId() {
        return instructId;
    }

    public void setInstructId(long instructId) {
        this.instructId = instructId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
