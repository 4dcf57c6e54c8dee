/*
 * Plain holder for one user registered on the lock: nickname, unlock-type code, time, key ID and
 * permission level, together with the code tables for type and level.
 */
package com.obririx.wifilock.bean;

public class WifiLockUser {
    private String nickName;
    /**
     * One of the TYPE_ codes 0 to 9. These match the hijacking code numbers in WifiLockAlarm, and
     * the user list adapter picks its icon and label from this value.
     */
    private int LockType;
    private long time;
    private String KeyID;
    /**
     * One of the USERLIMIT_ codes 1 to 3; 0 is the int default when it was never set.
     */
    private int UserLimit;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getLockType() {
        return LockType;
    }

    public void setLockType(int lockType) {
        LockType = lockType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getKeyID() {
        return KeyID;
    }

    public void setKeyID(String keyID) {
        KeyID = keyID;
    }

    public int getUserLimit() {
        return UserLimit;
    }

    public void setUserLimit(int userLimit) {
        UserLimit = userLimit;
    }

    //用户本身的锁类型
    /*未知*/
    public final static int TYPE_default = 0;
    /*手指*/
    public final static int TYPE_FINGER = 1;
    /*密码*/
    public final static int TYPE_PASSWORD = 2;
    /*卡*/
    public final static int TYPE_CARD = 3;
    /*钥匙*/
    public final static int TYPE_KEY = 4;
    /*手机*/
    public final static int TYPE_PHONE = 5;
    /*人脸*/
    public final static int TYPE_FACE = 6;
    /*掌纹*/
    public final static int TYPE_PALM = 7;
    /*虹膜*/
    public final static int TYPE_EYE = 8;
    /*临时密码*/
    public final static int TYPE_TEMP = 9;


    /*用户在锁上的信息*/

    /*管理员*/
    public final static int USERLIMIT_MANAGER = 1;
    /*普通用户*/
    public final static int USERLIMIT_NORMAL = 2;
    /*胁迫用户*/
    public final static int USERLIMIT_HIJACKING = 3;
}
