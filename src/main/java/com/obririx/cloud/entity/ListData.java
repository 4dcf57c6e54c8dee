package com.obririx.cloud.entity;

import java.util.List;

/**
 * One page of a list reply: {"records":[T...]}. records stays null when the reply has none.
 */
public class ListData<T> {
    private List<T> records;

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }
}
