/*
 * Describes one temporary key: its validity window, whether it can be used more than once, a
 * password with its key id, an invalid flag, the device user it belongs to and, optionally, the
 * user it was shared by. Two constructors fill the fields, and every field can be changed later
 * through its setter. The class is Serializable, so an instance can be written out whole,
 * including the nested share user.
 */
package com.obririx.blelock.bean;

import com.obririx.cloud.model.SmcUserInfo;

import java.io.Serializable;

public class TempKeyData implements Serializable {


    /**
     * Start and end of the window are kept as raw longs. Nothing here checks that startTime is at
     * or before endTime.
     */
    private long startTime;

    private long endTime;

    /**
     * Whether the key may be used repeatedly. The getter and setter drop the "is" prefix
     * (isOpenForManyTime, setOpenForManyTime).
     */
    private boolean isOpenForManyTime;


    /**
     * Null when the second constructor is used. Serializing an instance with a non-null shareUser
     * needs SmcUserInfo to be Serializable, or writing fails with NotSerializableException.
     */
    private SmcUserInfo shareUser;

    private String passwordKeyId;
    private String password;

    /**
     * The flag is only stored and returned, so enforcing it is up to callers.
     */
    private boolean hasInvalid;

    private String deviceUserId;
    /**
     * Full constructor that also takes the share user. Its parameter order differs from the other
     * constructor: here hasInvalid comes after shareUser, near the end.
     */
    public TempKeyData(long startTime, long endTime, boolean isOpenForManyTime, String passwordKeyId,String password, SmcUserInfo shareUser, boolean hasInvalid,String deviceUserId) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.isOpenForManyTime = isOpenForManyTime;
        this.passwordKeyId = passwordKeyId;
        this.shareUser = shareUser;
        this.password = password;
        this.hasInvalid = hasInvalid;
        this.deviceUserId = deviceUserId;
    }

    /**
     * Constructor without a share user, so shareUser stays null. Here hasInvalid comes before
     * passwordKeyId, so swapping constructors means reordering the arguments.
     */
    public TempKeyData(long startTime, long endTime, boolean isOpenForManyTime, boolean hasInvalid, String passwordKeyId, String password,String deviceUserId) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.isOpenForManyTime = isOpenForManyTime;
        this.hasInvalid = hasInvalid;
        this.passwordKeyId = passwordKeyId;
        this.password = password;
        this.deviceUserId = deviceUserId;
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isOpenForManyTime() {
        return isOpenForManyTime;
    }

    public void setOpenForManyTime(boolean openForManyTime) {
        isOpenForManyTime = openForManyTime;
    }

    public SmcUserInfo getShareUser() {
        return shareUser;
    }

    public void setShareUser(SmcUserInfo shareUser) {
        this.shareUser = shareUser;
    }

    public String getPasswordKeyId() {
        return passwordKeyId;
    }

    public void setPasswordKeyId(String passwordKeyId) {
        this.passwordKeyId = passwordKeyId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isHasInvalid() {
        return hasInvalid;
    }

    public void setHasInvalid(boolean hasInvalid) {
        this.hasInvalid = hasInvalid;
    }

    public String getDeviceUserId() {
        return deviceUserId;
    }

    public void setDeviceUserId(String deviceUserId) {
        this.deviceUserId = deviceUserId;
    }
}
