/*
 * Generic envelope for list replies, with the records two levels down at getData().getRecords().
 * data stays null when the reply omits it. status is a primitive int, so a reply without it reads
 * as 0.
 */
package com.obririx.cloud.entity;

/**
 * List reply of the cloud API: {"status":int,"msg":String,"data":{"records":[T...]}}.
 */
public class BaseListRespone<T> {
    private int status;
    private String msg;
    private ListData<T> data;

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

    public ListData<T> getData() {
        return data;
    }

    public void setData(ListData<T> data) {
        this.data = data;
    }
}
