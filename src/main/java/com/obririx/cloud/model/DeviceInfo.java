/*
 * Describes one device for the app: its names, type, ids, room, online status and a few runtime
 * states such as power, ECO mode, error and water temperature. The constants hold the known
 * deviceType strings and the ONLINE/OFFLINE status values to compare against. Being Serializable,
 * whole objects can be written with Java serialization, for example as Intent extras. Apart from
 * getDeviceType, the getters return fields exactly as stored, and there are no checks.
 */
package com.obririx.cloud.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    /**
     * Device type strings to compare with getDeviceType(). The values differ in style: most are
     * camelCase, some are lower case with underscores, and some are capitalised.
     */
    public static final String DEVICE_TYPE_INDUCTION_COOKER = "inductionCooker";//智能电磁炉

    public static final String DEVICE_TYPE_GAS_WATER_HEATER = "gasWaterHeater";//热水器

    public static final String DEVICE_TYPE_BATH_HEATER = "bathHeater";//浴霸
    public static final String DEVICE_TYPE_VIRTUAL_GAS_WATER_HEATER = "gasVirtualWaterHeater";//虚拟热水器
    public static final String DEVICE_TYPE_SHOWER_HEAD = "showerHead";//手持花洒
    public static final String DEVICE_TYPE_STERILIZER_CABINET = "sterilizerCabinet";//净化柜
    public static final String DEVICE_TYPE_WATER_PURIFIER = "waterPurifier";//净水器
    public static final String DEVICE_TYPE_DISH_WASHING_MACHINE = "dish_washing_machine";//洗碗机
    public static final String DEVICE_TYPE_STEAM_OVEN = "steamOven";//蒸烤箱
    public static final String DEVICE_TYPE_GAS_STOVE = "gasStove";//燃气灶

    public static final String DEVICE_TYPE_RANGE_HOOD = "rangeHood";//油烟机
    public static final String DEVICE_TYPE_BLE_LOCK = "nxp";//蓝牙门锁
    public static final String DEVICE_TYPE_NBIOT_LOCK = "nbiot_lock";//NBIOT门锁

    public static final String DEVICE_TYPE_WIFI_LOCK = "SmartDoor";//wifi智能门锁

    /**
     * Has the same value as BLE_PREFIX_LIGHT, "Light", so a comparison with either gives the same
     * result.
     */
    public static final String DEVICE_TYPE_LIGHT = "Light";//Light

    public static final String DEVICE_TYPE_PANEL_LIGHT = "panelLight";//灯光

    public static final String DEVICE_TYPE_P2P_IPC = "p2p_ipc";

    public static final String BLE_PREFIX_LIGHT = "Light";
    public static final String BLE_PREFIX_WIFI_LOCK = "ELock";
    /**
     * The two values deviceStatus is documented to hold.
     */
    public static final String STATE_ONLINE = "ONLINE";
    public static final String STATE_OFFLINE = "OFFLINE";

    private String nickname;
    private String deviceName;
    private String deviceType;

    /**
     * Boxed Long, so it is null until set, unlike the primitive fields.
     */
    private Long id; //设备唯一标识
    private String deviceTag;
    private Long roomId;
    private String remark;  //房间名称

    /**
     * Starts true, so a new device reports that it needs a refresh until setNeedRefresh(false) is
     * called.
     */
    private boolean isNeedRefresh = true;


    private boolean isPowerOn = false; //是否开机
    private boolean isEcoON = false;  //ECO模式是否开启
    private boolean isERR = false;
    private int errorCode;
    private int waterTemp; //水温 ℃
    private String deviceStatus;  //ONLINE OFFLINE


    public DeviceInfo() {
    }

    /**
     * Sets only the type and nickname. All other fields keep their defaults: null, false, 0, and
     * true for isNeedRefresh.
     */
    public DeviceInfo(String deviceType, String nickname) {
        this.deviceType = deviceType;
        this.nickname = nickname;
    }

    public boolean isNeedRefresh() {
        return isNeedRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        isNeedRefresh = needRefresh;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        // Returns "" instead of null, so callers can call equals on the result. For example, new
        // DeviceInfo().getDeviceType() gives "".
        if (deviceType == null) {
            return "";
        }
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDeviceTag() {
        return deviceTag;
    }

    public void setDeviceTag(String deviceTag) {
        this.deviceTag = deviceTag;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Declared here among the methods but works like any other field, defaulting to false.
     */
    private boolean priority = false;

    public boolean isPowerOn() {
        return isPowerOn;
    }

    public void setPowerOn(boolean powerOn) {
        isPowerOn = powerOn;
    }

    public boolean isEcoON() {
        return isEcoON;
    }

    public void setEcoON(boolean ecoON) {
        isEcoON = ecoON;
    }

    public boolean isERR() {
        return isERR;
    }

    public void setERR(boolean ERR) {
        isERR = ERR;
    }

    public int getWaterTemp() {
        return waterTemp;
    }

    public void setWaterTemp(int waterTemp) {
        this.waterTemp = waterTemp;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isPriority() {
        return priority;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }
}
