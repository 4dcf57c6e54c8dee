/*
 * Plain holder for one unlock record: the user's nickname, the unlock time, the method code and
 * the key ID.
 */
package com.obririx.wifilock.bean;

public class WifiLockRecord {
    private String nickName;
    /**
     * Epoch milliseconds, formatted by the record adapter.
     */
    private long time;
    /**
     * Holds one of the TYPE_ codes below, and the record adapter labels only codes 1 to 4.
     */
    private int LockType;
    private String KeyID;

    //开锁历史记录
    /*手指*/
    public final static int TYPE_FINGER = 1;

    /*密码*/
    public final static int TYPE_PWD = 2;

    /*CARD*/
    public final static int TYPE_CARD = 3;

    /*钥匙*/
    public final static int TYPE_KEY = 4;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getLockType() {
        return LockType;
    }

    public void setLockType(int lockType) {
        LockType = lockType;
    }

    public String getKeyID() {
        return KeyID;
    }

    public void setKeyID(String keyID) {
        KeyID = keyID;
    }
}
