/*
 * Generic envelope for single-object replies. The caller fixes T for each call, so one class wraps
 * any payload type.
 */
package com.obririx.cloud.entity;

/**
 * Reply of the cloud API: {"status":int,"msg":String,"data":T}. status 0 means success.
 */
public class BaseRespone<T> {
    /**
     * A primitive int, so a reply that omits status reads as 0, which is the success value.
     */
    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
