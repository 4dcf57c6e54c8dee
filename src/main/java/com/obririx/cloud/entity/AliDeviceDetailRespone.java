package com.obririx.cloud.entity;

/**
 * Reply of the device detail query, not wrapped in BaseResponse: {"success","info":T}.
 */
public class AliDeviceDetailRespone<T> {
    private boolean success;
    private T info;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getInfo() {
        return info;
    }

    public void setInfo(T info) {
        this.info = info;
    }
}
