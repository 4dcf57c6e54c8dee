/*
 * Maps the legacy history reply, whose list sits at getObj().getData().getList(). It reuses
 * PropertyData from ResponseDevicePropertyModel, so both replies share one list shape.
 */
package com.obririx.cloud.model;

/**
 * Reply of the legacy property history call: {"status":"1","obj":{"data":{"list":[T...]}}}.
 */
public class ResponseDevicePropertyModelOld<T> {
    /**
     * status is a String, so the success check is a text comparison with "1", not a numeric one.
     */
    private String status;
    private HistoryObj<T> obj;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public HistoryObj<T> getObj() {
        return obj;
    }

    public void setObj(HistoryObj<T> obj) {
        this.obj = obj;
    }

    public static class HistoryObj<T> {
        private ResponseDevicePropertyModel.PropertyData<T> data;

        public ResponseDevicePropertyModel.PropertyData<T> getData() {
            return data;
        }

        public void setData(ResponseDevicePropertyModel.PropertyData<T> data) {
            this.data = data;
        }
    }
}
