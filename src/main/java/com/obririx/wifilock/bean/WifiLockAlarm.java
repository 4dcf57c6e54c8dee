/*
 * Plain holder for one lock alarm and the numeric code tables it uses. It keeps the alarm time, an
 * identifier string that tells what kind of alarm it is, a display text, an error code, and the
 * key and lock type involved.
 */
package com.obririx.wifilock.bean;

public class WifiLockAlarm {


    /**
     * Epoch milliseconds, as the list adapter turns it into a Date.
     */
    private long time;
    /**
     * The list adapter compares this with HijackingAlarm and Error to choose how the row's type
     * label is built.
     */
    private String identifier;
    private String alarType;
    /**
     * Read against the frozen-reason constants when the identifier is Error; the hijacking
     * constants reuse the same numbers, so the value alone does not tell which table applies.
     */
    private int ErrorCode;
    private String KeyID;
    private int LockType;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAlarType() {
        return alarType;
    }

    public void setAlarType(String alarType) {
        this.alarType = alarType;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public String getKeyID() {
        return KeyID;
    }

    public void setKeyID(String keyID) {
        KeyID = keyID;
    }

    public int getLockType() {
        return LockType;
    }

    public void setLockType(int lockType) {
        LockType = lockType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }


    //错误产生的原因和错误码的对应关系
    /*基本错误*/
    public final static int Err_Hijacking_Default = 0;
    /*手指胁迫*/
    public final static int Err_Hijacking_Finger = 1;
    /*密码胁迫*/
    public final static int Err_Hijacking_Pwd = 2;
    /*卡胁迫*/
    public final static int Err_Hijacking_IC = 3;

    /*钥匙胁迫*/
    public final static int Err_Hijacking_Key = 4;
    /*手机胁迫*/
    public final static int Err_Hijacking_Phone = 5;
    /*人脸胁迫*/
    public final static int Err_Hijacking_Face = 6;
    /*掌纹胁迫*/
    public final static int Err_Hijacking_Palm = 7;
    /*虹膜胁迫*/
    public final static int Err_Hijacking_Eye = 8;
    /*临时密码胁迫*/
    public final static int Err_Hijacking_Temporary = 9;
    //冻结原因
    /*指纹冻结*/
    public final static int Err_Frozen_Finger = 2;
    /*密码冻结*/
    public final static int Err_Frozen_Pwd = 3;
    /*卡冻结*/
    public final static int Err_Frozen_Card = 4;
    /*钥匙冻结*/
    public final static int Err_Frozen_Key = 5;

    /*手机远程控制冻结*/
    public final static int Err_Frozen_RemoteControl = 6;
    /*任意方式错误冻结*/
    public final static int Err_Frozen_any = 10;

    /**
     * Frozen codes stop at 6 and resume at 10, so an Error alarm with code 7 to 9 gets an empty
     * label in the list.
     */
    public final static int Err_Frozen_face = 11;

    public final static int Err_Frozen_Palm = 12;
}
