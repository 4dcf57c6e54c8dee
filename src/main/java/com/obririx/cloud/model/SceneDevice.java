/*
 * Holds one device entry of a legacy scene: which device it is, which stored instruction it runs
 * (with that instruction's text and name copied in), and its place in the scene's order. Being
 * Serializable, it travels inside SceneInfo, whose list holds these entries.
 */
package com.obririx.cloud.model;

import java.io.Serializable;

/**
 * One device of a legacy scene and the instruction it runs, at position sort. id is empty until the
 * server has stored the link.
 */
public class SceneDevice implements Serializable {
    private String id;
    /**
     * deviceId and instructId are boxed Longs, so they stay null until set, unlike sort, which
     * defaults to 0.
     */
    private Long deviceId;
    private String deviceName;
    private Long instructId;
    private String executeInstruct;
    private String executeName;
    /**
     * A plain int, so entries given no position all read 0 and tie in the ordering.
     */
    private int sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Long getInstructId() {
        return instructId;
    }

    public void setInstructId(Long instructId) {
        this.instructId = instructId;
    }

    public String getExecuteInstruct() {
        return executeInstruct;
    }

    public void setExecuteInstruct(String executeInstruct) {
        this.executeInstruct = executeInstruct;
    }

    public String getExecuteName() {
        return executeName;
    }

    public void setExecuteName(String executeName) {
        this.executeName = executeName;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
