/*
 * Generic envelope for legacy list replies, with the items at getObj().getDataList(). obj or
 * dataList stays null when the reply leaves it out, so check both before use.
 */
package com.obririx.cloud.model;

import java.util.List;

/**
 * Reply of the legacy API carrying a list: {"obj":{"dataList":[T...]}}.
 */
public class ResponseListModel<T> {
    private ListObj<T> obj;

    public ListObj<T> getObj() {
        return obj;
    }

    public void setObj(ListObj<T> obj) {
        this.obj = obj;
    }

    public static class ListObj<T> {
        private List<T> dataList;

        public List<T> getDataList() {
            return dataList;
        }

        public void setDataList(List<T> dataList) {
            this.dataList = dataList;
        }
    }
}
