package com.obririx.cloud.model;

/**
 * Reply of the legacy property status call: {"obj":ResponseDevicePropertyModel}.
 */
public class ResDevicePropertyModel<T> {
    private ResponseDevicePropertyModel<T> obj;

    public ResponseDevicePropertyModel<T> getObj() {
        return obj;
    }

    public void setObj(ResponseDevicePropertyModel<T> obj) {
        this.obj = obj;
    }
}
