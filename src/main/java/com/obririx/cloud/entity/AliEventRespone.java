/*
 * Nests one page of events two levels deep: the outer reply, then info, then data holding the
 * event list and the paging fields.
 */
package com.obririx.cloud.entity;

import com.obririx.cloud.model.AliEventData;

import java.util.ArrayList;

/**
 * Reply of the device event query, not wrapped in BaseResponse:
 * {"success","info":{"success","data":{"list":[AliEventData...],"nextValid","nextTime"}}}.
 * nextTime is where the next page starts when nextValid is true.
 */
public class AliEventRespone {
    /**
     * Outer success flag; info carries its own, so both levels can be checked.
     */
    private boolean success;
    private Info info;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public static class Info {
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
        /**
         * Null when the reply has no list, so callers check before iterating.
         */
        private ArrayList<AliEventData> list;
        private boolean nextValid;
        /**
         * Stays 0 when the reply leaves it out, so nextValid must be checked before it is used as
         * the next page's start.
         */
        private long nextTime;

        public ArrayList<AliEventData> getList() {
            return list;
        }

        public void setList(ArrayList<AliEventData> list) {
            this.list = list;
        }

        public boolean isNextValid() {
            return nextValid;
        }

        public void setNextValid(boolean nextValid) {
            this.nextValid = nextValid;
        }

        public long getNextTime() {
            return nextTime;
        }

        public void setNextTime(long nextTime) {
            this.nextTime = nextTime;
        }
    }
}
