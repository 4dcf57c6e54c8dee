/*
 * Serializable holder that pairs a scene device action with the device it targets, together with
 * an integer id and a task id string. It contains only getters and setters, and being Serializable
 * lets it travel as a Bundle or Intent extra.
 */
package com.obririx.cloud.bean;

import com.obririx.cloud.model.SceneDeviceAction;
import com.obririx.cloud.model.SmcDeviceInfo;

import java.io.Serializable;

public class LinkAgeBean implements Serializable{
    private int id;
    private SceneDeviceAction mAction;
    private SmcDeviceInfo mDevice;

    private String taskid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SceneDeviceAction getmAction() {
        return mAction;
    }

    public void setmAction(SceneDeviceAction mAction) {
        this.mAction = mAction;
    }

    public SmcDeviceInfo getmDevice() {
        return mDevice;
    }

    public void setmDevice(SmcDeviceInfo mDevice) {
        this.mDevice = mDevice;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }
}
