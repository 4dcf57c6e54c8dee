/*
 * Holds one device error as three strings: a code, a message and a suggested solution. It has
 * plain accessors, no checks, and every field is null until set.
 */
package com.obririx.cloud.model;

public class DeviceErrInfo {
    private String errCode;
    private String errMsg;
    private String errSolution;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrSolution() {
        return errSolution;
    }

    public void setErrSolution(String errSolution) {
        this.errSolution = errSolution;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

}
