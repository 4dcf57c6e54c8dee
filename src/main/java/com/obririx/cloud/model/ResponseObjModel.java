package com.obririx.cloud.model;

/**
 * Reply of the legacy API carrying one object: {"status","msg","obj":T}; ResponseModel adds status.
 */
public class ResponseObjModel<T> {
    private String msg;
    private T obj;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }
}
