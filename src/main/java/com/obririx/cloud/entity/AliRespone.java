/*
 * Holds the parsed reply of a device call in three nested levels: the outer call status, an Info
 * with its own success flag, and a Data that carries either a property list or a service result. A
 * reader reaches the payload through getInfo().getData(), then getList() or getResult(). Each
 * reference field stays null when the reply leaves its key out, so every level needs a null check
 * before use.
 */
package com.obririx.cloud.entity;

import com.obririx.cloud.model.AliPropertyData;

import java.util.List;

/**
 * Reply of the cloud's device calls (set property, invoke service, property status):
 * {"success","message","info":{"success","data":{"list":[AliPropertyData...],"result":"<json>"}}}.
 */
public class AliRespone {
    private boolean success;
    private String message;
    private Info info;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public static class Info {
        /**
         * Set independently of the outer success flag, so checking only one of the two tells
         * nothing about the other.
         */
        private boolean success;
        private Data data;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }
    }

    public static class Data {
        private List<AliPropertyData> list;
        // A service's output, itself a JSON string
        private String result;

        public List<AliPropertyData> getList() {
            return list;
        }

        public void setList(List<AliPropertyData> list) {
            this.list = list;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
