/*
 * Wraps cloud calls for a Wi-Fi lock and turns its MQTT reports into EventBus posts, through one
 * shared instance. remoteOpen invokes the RemoteOpen service, and the two query methods fetch
 * stored device events through DeviceController. processMqttMsg drops messages when nobody is
 * logged in, then posts property changes or selected events under the EVENTBUS_TAG_* tags. A
 * separate wait state pairs a flag with a remembered SmcUserDevice and a 30-second Timer.
 * remoteOpen ends that wait before sending the open command.
 */
package com.obririx.wifilock;

import android.app.Activity;

import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.controller.LoginController;
import com.obririx.cloud.entity.AliEventRespone;
import com.obririx.cloud.entity.AliRespone;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.mqtt.AliMqttMsg;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.utils.NetClient;

import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;

public class WifiLockController {

    public static final String KEY_SP_DOOR_OPEN_REQ = "key_door_open_req";

    /**
     * Tags that subscribers must register under to receive the posts made in processMqttMsg.
     */
    public static final String EVENTBUS_TAG_LOCKSTATE = "tag_LockState";
    public static final String EVENTBUS_TAG_BATTERYPERCENTAGE = "tag_BatteryPercentage";
    public static final String EVENTBUS_TAG_OPEN_DOOR_REQ = "tab_openDoorReq";
    public static final String EVENTBUS_TAG_DOOR_RING = "tab_door_ring";

    /**
     * Property identifiers, matched against the keys of the MQTT items map.
     */
    private final String Pro_LockState = "LockState";
    private final String Pro_BatteryPercentage = "BatteryPercentage";

    private final String Ser_RemoteOpen = "RemoteOpen";

    /**
     * Event identifiers; the public ones are also passed by the alarm list screen as query types.
     */
    public static final String Event_LowElectricityAlarm = "LowElectricityAlarm";
    public static final String Event_DoorUnlockedAlarm = "DoorUnlockedAlarm";
    private final String Event_DoorOpenNotification = "DoorOpenNotification";
    public static final String Event_KeyAddedNotification = "KeyAddedNotification";
    public static final String Event_KeyDeletedNotification = "KeyDeletedNotification";
    public static final String Event_TamperAlarm = "TamperAlarm";
    public static final String Event_DoorOpenReq = "DoorOpenReq";
    public static final String Event_DoorRing = "DoorRing";
    public static final String Event_HijackingAlarm = "HijackingAlarm";
    public static final String Event_Error = "Error";

    public static final String PRODUCT_KEY = "YOUR_PRODUCT_KEY";
    private static WifiLockController instance;

    /**
     * Created lazily on first call, so every caller shares the same wait flag, timer and
     * remembered device.
     */
    public static WifiLockController getInstance() {
        if (instance == null) {
            instance = new WifiLockController();
        }
        return instance;
    }

    // 远程开门
    public void remoteOpen(String productKey, String deviceName, final NetClient.EntityCallBack<AliRespone> callBack) {
        // Ends any pending door-ring wait and cancels its timer before the open command goes out;
        // with false, no timer is scheduled, so the null listener is never used.
        setIsWaitingDoorRing(false, null);
        HashMap<String, Object> inputdata = new HashMap<>();
        // The service is invoked with an empty input map, and both outcomes are forwarded
        // unchanged to the caller's callback.
        DeviceController.getInstance().smc_InvokeThingService(productKey, deviceName, Ser_RemoteOpen, inputdata, new NetClient.EntityCallBack<AliRespone>() {
            @Override
            public void onFailure(int state) {
                callBack.onFailure(state);
            }

            @Override
            public void onResponse(AliRespone respone) {
                callBack.onResponse(respone);
            }
        });
    }

    // 获取开门记录
    public void getDoorOpenRecord(Activity activity, String productKey, String deviceName, Long startTime, Long endTime, int pageSize, NetCallBack<AliEventRespone> back) {
        // Same query as getEventList, with the identifier fixed to the private
        // DoorOpenNotification event.
        DeviceController.getInstance().smc_queryDeviceEventData(activity, productKey, deviceName, Event_DoorOpenNotification, "info", startTime, endTime, pageSize, 0, back);
    }

    // 获取event 列表
    public void getEventList(Activity activity, String productKey, String deviceName, String IdentifierType, Long startTime, Long endTime, int pageSize, NetCallBack<AliEventRespone> back) {
        DeviceController.getInstance().smc_queryDeviceEventData(activity, productKey, deviceName, IdentifierType, "info", startTime, endTime, pageSize, 0, back);
    }

    // 处理MQTT消息
    public void processMqttMsg(AliMqttMsg aliMqttMsg) {
        // Null messages, and any message arriving while logged out, are dropped without a post.
        if (aliMqttMsg == null) {
            return;
        }
        if (!LoginController.getInstance().isLogined()) {
            return;
        }

        // A non-null items map marks a property report; the identifier is checked only when items
        // is null, so a message carrying both is handled as properties.
        if (aliMqttMsg.getItems() != null) {
            Set<String> keys = aliMqttMsg.getItems().keySet();
            for (String key : keys) {
                if (Pro_LockState.equals(key)) {
                    // The value is turned into text with String.valueOf and posted together with
                    // the device name, so subscribers can tell which lock changed.
                    String value = String.valueOf(aliMqttMsg.getItems().get(Pro_LockState).getValue());

                    HashMap<String, Object> msg = new HashMap<>();
                    msg.put("deviceName", aliMqttMsg.getDeviceName());
                    msg.put("value", value);
                    EventBus.getDefault().post(msg, EVENTBUS_TAG_LOCKSTATE);
                } else if (Pro_BatteryPercentage.equals(key)) {
                    // Only the bare Double is posted here, without the device name.
                    EventBus.getDefault().post(((Double) aliMqttMsg.getItems().get(Pro_BatteryPercentage).getValue()), EVENTBUS_TAG_BATTERYPERCENTAGE);
                }
            }
        } else if (aliMqttMsg.getIdentifier() != null) {
            // Tamper alarms end processing without a post, and identifiers not listed here are
            // ignored the same way.
            if (Event_TamperAlarm.equals(aliMqttMsg.getIdentifier())) {
                return;
            } else if (Event_DoorOpenReq.equals(aliMqttMsg.getIdentifier())) {
                // The whole message is posted so that subscribers get the device name and payload.
                EventBus.getDefault().post(aliMqttMsg, EVENTBUS_TAG_OPEN_DOOR_REQ);
            } else if (Event_DoorRing.equals(aliMqttMsg.getIdentifier())) {
                EventBus.getDefault().post(aliMqttMsg, EVENTBUS_TAG_DOOR_RING);
            }
        }
    }

    /**
     * Device kept while a door ring is awaited; the timeout clears it.
     */
    private SmcUserDevice mSmcUserDevice;
    private boolean isWaitingDoorRing = false;
    /**
     * 1000 * 30 = 30000 ms, that is 30 seconds.
     */
    private final int WaitDoorRingLimit = 1000 * 30;
    private Timer doorRingTimer = new Timer();

    /**
     * A cancelled java.util.Timer cannot schedule again, so it is dropped here and a new one is
     * built when the next wait starts.
     */
    private void cancelTimer() {
        if (doorRingTimer != null) {
            doorRingTimer.cancel();
            doorRingTimer.purge();
            doorRingTimer = null;
        }
    }

    public boolean isIsWaitingDoorRing() {
        return isWaitingDoorRing;
    }

    /**
     * Each call cancels the previous timer, so only the latest wait can time out. When true, after
     * 30 s the flag and device are cleared and the listener runs on the Timer's background thread,
     * not the UI thread. Passing false does not clear mSmcUserDevice.
     */
    public void setIsWaitingDoorRing(boolean waitingDoorRing, final TimeOutListerer mLister) {
        isWaitingDoorRing = waitingDoorRing;
        cancelTimer();
        if (isWaitingDoorRing) {
            doorRingTimer = new Timer();
            doorRingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isWaitingDoorRing = false;
                    mSmcUserDevice = null;
                    if (mLister != null) {
                        mLister.onTimeOut();
                    }
                }
            }, WaitDoorRingLimit);
        }
    }

    public SmcUserDevice getmSmcUserDevice() {
        return mSmcUserDevice;
    }

    public void setmSmcUserDevice(SmcUserDevice mSmcUserDevice) {
        this.mSmcUserDevice = mSmcUserDevice;
    }

    /**
     * Called when a door-ring wait reaches its time limit.
     */
    public interface TimeOutListerer {
        void onTimeOut();
    }
}
