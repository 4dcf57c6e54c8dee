package com.obririx.blelock.bean;

import java.util.List;

/**
 * The "data" of get_device_inneruser_list, parsed by fastjson: the server's names for the lock's
 * passwords, cards and fingerprints. inneruserNo is the slot id on the lock; userType ends in 1
 * for a password, 2 for a card and 3 for a fingerprint.
 */
public class DeviceInnerUserData {

    private List<Records> records;

    public List<Records> getRecords() {
        return records;
    }

    public void setRecords(List<Records> records) {
        this.records = records;
    }

    public static class Records {

        private String id;

        private String inneruserNo;

        private String nickName;

        private String userType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getInneruserNo() {
            return inneruserNo;
        }

        public void setInneruserNo(String inneruserNo) {
            this.inneruserNo = inneruserNo;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }
    }
}
