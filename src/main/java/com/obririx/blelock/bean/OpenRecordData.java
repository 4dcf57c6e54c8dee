package com.obririx.blelock.bean;

import java.util.Date;

/**
 * One row of an open-record list: when, who and how the lock was opened (or changed).
 */
public class OpenRecordData {

    private Date date;

    private String member;

    private String openWay;

    public OpenRecordData(Date date, String member, String openWay) {
        this.date = date;
        this.member = member;
        this.openWay = openWay;
    }

    public Date getDate() {
        return date;
    }

    public String getMember() {
        return member;
    }

    public String getOpenWay() {
        return openWay;
    }
}
