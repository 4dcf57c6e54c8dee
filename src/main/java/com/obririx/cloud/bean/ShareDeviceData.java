/*
 * Serializable record of one device-share entry: key ids of the sharer, recipient and device,
 * deletion, row and share status flags, a creation timestamp, and nested user and device objects.
 * It has only getters and setters, and no setter checks or links its values.
 */
package com.obririx.cloud.bean;

import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcUserInfo;

import java.io.Serializable;

public class ShareDeviceData implements Serializable {
    /**
     * These constants are plain ints, and nothing in the class checks that shareStatus holds one
     * of them.
     */
    public static final int STATE_WAIT = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 2;

    /**
     * createTs is a boxed Long, so it stays null when never set, unlike the int fields, which
     * default to 0.
     */
    private Long createTs;
    private String createUserId;
    private String deviceKeyid;
    private String id;
    /**
     * isDeleted, rowState and shareStatus default to 0 when unset, and for shareStatus 0 equals
     * STATE_WAIT.
     */
    private int isDeleted;
    private String recipientKeyid;
    private int rowState;
    private int shareStatus;
    private String sharerKeyid;
    /**
     * Each keyid string stands next to its nested object, and the setters do not keep the two in
     * step, so a recipientKeyid and a recipientVO can disagree.
     */
    private SmcUserInfo recipientVO;
    private SmcDeviceInfo deviceVO;
    private SmcUserInfo sharerVO;

    /**
     * The boxed value is returned as is; assigning a null result to a primitive long throws
     * NullPointerException.
     */
    public Long getCreateTs() {
        return createTs;
    }

    public void setCreateTs(Long createTs) {
        this.createTs = createTs;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getDeviceKeyid() {
        return deviceKeyid;
    }

    public void setDeviceKeyid(String deviceKeyid) {
        this.deviceKeyid = deviceKeyid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getRecipientKeyid() {
        return recipientKeyid;
    }

    public void setRecipientKeyid(String recipientKeyid) {
        this.recipientKeyid = recipientKeyid;
    }

    public int getRowState() {
        return rowState;
    }

    public void setRowState(int rowState) {
        this.rowState = rowState;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }

    public String getSharerKeyid() {
        return sharerKeyid;
    }

    public void setSharerKeyid(String sharerKeyid) {
        this.sharerKeyid = sharerKeyid;
    }

    public SmcUserInfo getRecipientVO() {
        return recipientVO;
    }

    public void setRecipientVO(SmcUserInfo recipientVO) {
        this.recipientVO = recipientVO;
    }

    public SmcDeviceInfo getDeviceVO() {
        return deviceVO;
    }

    public void setDeviceVO(SmcDeviceInfo deviceVO) {
        this.deviceVO = deviceVO;
    }

    public SmcUserInfo getSharerVO() {
        return sharerVO;
    }

    public void setSharerVO(SmcUserInfo sharerVO) {
        this.sharerVO = sharerVO;
    }
}
