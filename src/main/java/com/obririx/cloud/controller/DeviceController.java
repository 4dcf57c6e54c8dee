/*
 * Keeps one shared in-memory view of the user's devices and wraps the device back-end calls around
 * it. The callback methods forward to ApiController, parse the returned JSON with Gson, refresh
 * the cached device list, property lists, statuses or decoded heater frames, and then hand the
 * result on. The other methods call the Retrofit service and only relay subscriber results. Status
 * and frame data meet per device name: a status stored first is applied when a protocol object is
 * created later, and one stored afterwards is pushed into it directly. Cache changes that screens
 * care about are announced through the registered listeners.
 */
package com.obririx.cloud.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.obririx.cloud.MyApplication;
import com.obririx.cloud.R;
import com.obririx.cloud.bean.AliDeviceDetail;
import com.obririx.cloud.bean.ShareDeviceData;
import com.obririx.cloud.entity.AliDeviceDetailRespone;
import com.obririx.cloud.entity.AliEventRespone;
import com.obririx.cloud.entity.AliRespone;
import com.obririx.cloud.entity.BaseListRespone;
import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.entity.ListData;
import com.obririx.cloud.model.DeviceInfo;
import com.obririx.cloud.model.DeviceProperty;
import com.obririx.cloud.model.HotWaterDeviceProtocol;
import com.obririx.cloud.model.ResDevicePropertyModel;
import com.obririx.cloud.model.ResponseDevicePropertyModel;
import com.obririx.cloud.model.ResponseDevicePropertyModelOld;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.mqtt.AliMqttMsg;
import com.obririx.cloud.mqtt.MqttController;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.net.retrofit.AliSubscriber;
import com.obririx.cloud.net.retrofit.RetrofitClient;
import com.obririx.cloud.net.retrofit.RetrofitFactory;
import com.obririx.cloud.net.retrofit.SimpleSubscriber;
import com.obririx.cloud.protocol.HeaterProtocolUtils;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.obririx.cloud.utils.TextUtil;
import com.obririx.wifilock.WifiLockController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Used as a process-wide singleton. Every cache lives on the one instance, so a caller of
 * getInstance sees changes made through any other caller.
 */
public class DeviceController {

    public static final int REQUEST_RATE = 2 * 1000;
    /**
     * Compared against the identifier argument of getDeviceProperty to decide whether results are
     * decoded into frames.
     */
    public static final String TO_APP = "ToApps";
    /**
     * Serves as the only key of the JSON object that setDeviceProperty sends to the server.
     */
    public static final String TO_DEVICE = "ToDevice";
    /**
     * Filled by queryDeviceAll and smc_getUserDeviceList, which clear and refill it in place and
     * never replace it. A reference returned by getAllDevice therefore keeps tracking later loads.
     */
    private List<SmcUserDevice> allDevice = new ArrayList<>();
    private static DeviceController instance;
    /**
     * Only cancelTimer reads or writes this field in the code here.
     */
    private Timer timer;
    /**
     * A fixed catalogue of eleven device types with localized names, built once by the
     * constructor.
     */
    private List<DeviceInfo> virtualDeviceList = new ArrayList<>();
    /**
     * Holds the latest property list per device name, as written by getDevicePropertyStatus.
     */
    private Map<String, List<DeviceProperty>> mapDeviceProperties = new HashMap<>();
    /**
     * Holds the decoded heater protocol state per device name. getFrameDataFromStr creates entries
     * lazily, and no method here removes a single entry.
     */
    private Map<String, HotWaterDeviceProtocol> mapDeviceProtocols = new HashMap<>();
    /**
     * Keeps the last known status string per device name, even for devices that have no protocol
     * entry yet. getFrameDataFromStr can then apply that status when it creates the entry.
     */
    private Map<String, String> mapDeviceStatus = new HashMap<>();

    /**
     * Every listener in this list is called by both notify methods, in the order it was added.
     */
    private List<HotWaterDeviceChangeListener> hotWaterDeviceChangeListeners = new ArrayList<>();

    /**
     * Building the virtual list reads string resources through MyApplication, so the first
     * getInstance call must come after the application instance exists.
     */
    private DeviceController() {
        fillVirtualDeviceList();
    }

    public static DeviceController getInstance() {
        // Created on first use, then reused for the rest of the process.
        if (instance == null) {
            instance = new DeviceController();
        }
        return instance;
    }

    /**
     * Duplicates are not filtered, so a listener added twice receives every event twice. A remove
     * call takes out only its first occurrence.
     */
    public void addDeviceChangeListener(HotWaterDeviceChangeListener hotWaterDeviceChangeListener) {
        hotWaterDeviceChangeListeners.add(hotWaterDeviceChangeListener);
    }

    public void removeDeviceChangeListener(HotWaterDeviceChangeListener hotWaterDeviceChangeListener) {
        hotWaterDeviceChangeListeners.remove(hotWaterDeviceChangeListener);
    }

    /**
     * frameType is 0 to 6 when a decoded heater frame changed, and -1 when only the device status
     * changed.
     */
    public void notifyDeviceChangeLitener(String deviceName, int frameType) {
        // Listeners must not add or remove listeners from inside onDeviceChange. The for-each
        // iterator over the ArrayList would then throw ConcurrentModificationException on its next
        // step.
        for (HotWaterDeviceChangeListener hotWaterDeviceChangeListener : hotWaterDeviceChangeListeners) {
            hotWaterDeviceChangeListener.onDeviceChange(deviceName, frameType);
        }
    }

    /**
     * This frame-less variant is sent once by getDeviceProperty after it decodes a whole batch of
     * history values.
     */
    public void notifyDeviceChangeLitener(String deviceName) {
        for (HotWaterDeviceChangeListener hotWaterDeviceChangeListener : hotWaterDeviceChangeListeners) {
            hotWaterDeviceChangeListener.onDeviceChange(deviceName);
        }
    }

    public List<SmcUserDevice> getAllDevice() {
        return allDevice;
    }

    public Map<String, List<DeviceProperty>> getMapDeviceProperties() {
        return mapDeviceProperties;
    }

    /**
     * Replaces the map object itself. Later writes by getDevicePropertyStatus go into the new map,
     * and callers still holding the old map stop seeing updates.
     */
    public void setMapDeviceProperties(Map<String, List<DeviceProperty>> mapDeviceProperties) {
        this.mapDeviceProperties = mapDeviceProperties;
    }

    /**
     * Returns null until getFrameDataFromStr has created an entry for the device or
     * setMapDeviceProtocols has supplied a map that contains it.
     */
    public HotWaterDeviceProtocol getDeviceProtocol(String deviceName) {
        if (mapDeviceProtocols.containsKey(deviceName)) {
            return mapDeviceProtocols.get(deviceName);
        }
        return null;
    }

    public void setMapDeviceProtocols(Map<String, HotWaterDeviceProtocol> mapDeviceProtocols) {
        this.mapDeviceProtocols = mapDeviceProtocols;
    }

    /**
     * These three calls pass straight through to ApiController and touch no cache here, so
     * allDevice only reflects the change after the next list query.
     */
    public void insertDevice(String deviceName, String nickname, Long roomId, String remark, NetClient.MyCallBack myCallBack) {
        ApiController.getInstance().insertDevice(deviceName, nickname, roomId, remark, myCallBack);
    }

    public void updateDevice(DeviceInfo deviceInfo, NetClient.MyCallBack myCallBack) {
        ApiController.getInstance().updateDevice(deviceInfo, myCallBack);
    }

    public void delDevice(String deviceName, NetClient.MyCallBack myCallBack) {
        ApiController.getInstance().delDevice(deviceName, myCallBack);
    }

    public void queryDeviceAll(int page, int size, final NetClient.EntityCallBack<BaseListRespone<SmcUserDevice>> callBack) {
        // Requires a logged-in user: getmUserInfo() is dereferenced before any request goes out.
        String userId = UserController.getInstance().getmUserInfo().getId();
        // Size is passed before page here, and the third argument is fixed at 0.
        ApiController.getInstance().smc_getUserDeviceList(size, page, 0, userId, null, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                callBack.onFailure(code);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("smc_getUserDeviceList : " + response);
                Type type = new TypeToken<BaseListRespone<SmcUserDevice>>() {
                }.getType();

                BaseListRespone<SmcUserDevice> baseListRespone = new Gson().fromJson(response, type);
                // If the body parses to null or has no data, the previously cached list is left as
                // it was. The null result is still passed to callBack below.
                if (baseListRespone != null && baseListRespone.getData() != null) {
                    allDevice.clear();
                    List<SmcUserDevice> records = baseListRespone.getData().getRecords();
                    allDevice.addAll(records);
                }
                // Replay a pending door-open request stored before the device list was loaded
                String jsonStatus = SharePreferenceUtil.getString("key_door_open_req");
                if (!TextUtils.isEmpty(jsonStatus)) {
                    // Values are read through String.valueOf, so a key missing from the stored
                    // JSON becomes the text "null" rather than a null reference.
                    Map map = new Gson().fromJson(jsonStatus, Map.class);
                    AliMqttMsg aliMqttMsg = new AliMqttMsg();
                    aliMqttMsg.setDeviceName(String.valueOf(map.get("deviceName")));
                    aliMqttMsg.setProductKey(String.valueOf(map.get("productKey")));
                    aliMqttMsg.setIdentifier(String.valueOf(map.get("identifier")));
                    // Only messages for this one product key are forwarded to the Wi-Fi lock
                    // controller. Any other stored request is dropped.
                    if ("a1TNuASSDlz".equals(aliMqttMsg.getProductKey())) {
                        WifiLockController.getInstance().processMqttMsg(aliMqttMsg);
                    }
                    // Cleared whether or not it was forwarded, so a stored request is replayed at
                    // most once.
                    SharePreferenceUtil.putString("key_door_open_req", "");
                }
                // The MQTT subscription is made on every response, even one that failed to parse.
                // It happens after the device list refresh and before the caller is told.
                MqttController.getInstance().subscribeToTopic();

                callBack.onResponse(baseListRespone);
            }
        });
    }

    public List<DeviceInfo> getVirtualDeviceList() {
        return virtualDeviceList;
    }

    public void setVirtualDeviceList(List<DeviceInfo> virtualDeviceList) {
        this.virtualDeviceList = virtualDeviceList;
    }

    /**
     * Clearing first means a repeat call still yields the same eleven entries rather than
     * appending duplicates.
     */
    private void fillVirtualDeviceList() {
        virtualDeviceList.clear();
        virtualDeviceList.add(new DeviceInfo("sterilizerCabinet", MyApplication.getInstance().getString(R.string.smart_sterilizer_cabinet)));
        virtualDeviceList.add(new DeviceInfo("dish_washing_machine", MyApplication.getInstance().getString(R.string.smart_dish_washing_machine)));
        virtualDeviceList.add(new DeviceInfo("towelRack", MyApplication.getInstance().getString(R.string.smart_towel_rack)));
        virtualDeviceList.add(new DeviceInfo("panelLight", MyApplication.getInstance().getString(R.string.smart_panel_light)));
        virtualDeviceList.add(new DeviceInfo("waterPurifier", MyApplication.getInstance().getString(R.string.smart_water_purifier)));
        virtualDeviceList.add(new DeviceInfo("steamOven", MyApplication.getInstance().getString(R.string.smart_steam_oven)));
        virtualDeviceList.add(new DeviceInfo("gasStove", MyApplication.getInstance().getString(R.string.smart_gas_stove)));
        virtualDeviceList.add(new DeviceInfo("rangeHood", MyApplication.getInstance().getString(R.string.smart_range_hood)));
        virtualDeviceList.add(new DeviceInfo("bathHeater", MyApplication.getInstance().getString(R.string.smart_bath_heater)));
        virtualDeviceList.add(new DeviceInfo("inductionCooker", MyApplication.getInstance().getString(R.string.smart_induction_cooker)));
        virtualDeviceList.add(new DeviceInfo("showerHead", MyApplication.getInstance().getString(R.string.smart_shower_head)));
    }

    public void setDeviceProperty(String deviceName, String toDevice, NetClient.MyCallBack myCallBack) {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put(TO_DEVICE, toDevice);
        // For example, toDevice "AB" becomes the body {"ToDevice":"AB"}, which is then sent for
        // the named device.
        String paramStr = new Gson().toJson(mapParam);
        ApiController.getInstance().setDeviceProperty(deviceName, paramStr, myCallBack);
    }

    /**
     * Fetches the current property snapshot and device status for one device and updates
     * mapDeviceProperties, mapDeviceStatus and any existing protocol entry. myCallBack still
     * receives the raw body.
     */
    public void getDevicePropertyStatus(final String deviceName, final NetClient.MyCallBack myCallBack) {
        ApiController.getInstance().getDevicePropertyStatus(deviceName, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                myCallBack.onFailure(code);
            }

            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<ResDevicePropertyModel<DeviceProperty>>() {
                }.getType();
                ResDevicePropertyModel<DeviceProperty> propertyModel = new Gson().fromJson(response, type);
                // When the body parses to null, as Gson does for an empty string, the raw body is
                // passed to myCallBack and the method returns without updating any state.
                if (propertyModel == null) {
                    myCallBack.onResponse(response);
                    return;
                }
                ResponseDevicePropertyModel<DeviceProperty> responseDevicePropertyModel = propertyModel.getObj();
                if (propertyModel != null && propertyModel.getObj() != null) {
                    if (responseDevicePropertyModel.getObject().isSuccess() && responseDevicePropertyModel.getObject().getData() != null) {
                        // An existing list is refilled in place, so a screen holding that list
                        // object sees the new values. Only a first load stores the server's own
                        // list object.
                        if (mapDeviceProperties.containsKey(deviceName)) {
                            mapDeviceProperties.get(deviceName).clear();
                            mapDeviceProperties.get(deviceName).addAll(responseDevicePropertyModel.getObject().getData().getList());
                        } else {
                            mapDeviceProperties.put(deviceName, responseDevicePropertyModel.getObject().getData().getList());
                        }
                    }
                    // The status string is cached even when no protocol entry exists yet.
                    // Listeners hear of it, with frame -1, only when a protocol entry is already
                    // there.
                    if (responseDevicePropertyModel.getDeviceDto() != null) {
                        mapDeviceStatus.put(deviceName, responseDevicePropertyModel.getDeviceDto().getDeviceStatus());
                        if (mapDeviceProtocols.containsKey(deviceName)) {
                            mapDeviceProtocols.get(deviceName).setDeviceStatus(responseDevicePropertyModel.getDeviceDto().getDeviceStatus());
                            notifyDeviceChangeLitener(deviceName, -1);
                        }
                    }

                }
                // Reached for every non-null parse, so the raw body is delivered whether or not
                // the server reported success.
                myCallBack.onResponse(response);
            }
        });
    }

    /**
     * Loads recent history for one identifier and, for ToApps, feeds each returned value through
     * getFrameDataFromStr so the protocol entry ends up holding the newest frames.
     */
    public void getDeviceProperty(final String deviceName, final String identifier, final long currentTime, final NetClient.MyCallBack myCallBack) {
        // Query the last half hour of values
        long beginTime = currentTime - 1800000L;
        // At most ten values are requested, with asc passed as 0.
        int pageSize = 10;
        int asc = 0;
        ApiController.getInstance().getDeviceProperty(deviceName, identifier, beginTime, currentTime, pageSize, asc, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                myCallBack.onFailure(code);
            }

            @Override
            public void onResponse(String response) {
                // Only ToApps history is decoded into frames; for any other identifier the body is
                // passed on untouched. Decoding also needs status "1" and a non-null list.
                if (TO_APP.equals(identifier)) {
                    Type propertyType = new TypeToken<ResponseDevicePropertyModelOld<DeviceProperty>>() {
                    }.getType();
                    ResponseDevicePropertyModelOld<DeviceProperty> responseDevicePropertyModelOld = new Gson().fromJson(response, propertyType);

                    if (responseDevicePropertyModelOld != null && "1".equals(responseDevicePropertyModelOld.getStatus()) &&
                            responseDevicePropertyModelOld.getObj() != null && responseDevicePropertyModelOld.getObj().getData() != null &&
                            responseDevicePropertyModelOld.getObj().getData().getList() != null) {
                        // The list is walked from its last element to its first, so the element at
                        // index 0 is decoded last. Its value is what stays in the frame slot of
                        // its type.
                        for (int i = responseDevicePropertyModelOld.getObj().getData().getList().size() - 1; i >= 0; --i) {
                            DeviceProperty deviceProperty = responseDevicePropertyModelOld.getObj().getData().getList().get(i);
                            getFrameDataFromStr(deviceName, currentTime, deviceProperty.getValue());
                        }
                        // Per-frame notifications have already fired inside the loop. This one
                        // extra frame-less call marks the end of the batch.
                        notifyDeviceChangeLitener(deviceName);
                    }
                }
                // The raw body reaches myCallBack in every case, including non-ToApps identifiers
                // and failed decodes.
                myCallBack.onResponse(response);
            }
        });
    }

    public void getDeviceByDeviceName(String deviceName, NetClient.MyCallBack myCallBack) {
        ApiController.getInstance().getDeviceByDeviceName(deviceName, myCallBack);
    }

    /**
     * Classifies one raw string into a heater frame type and stores it on the device's protocol
     * object. Listeners are notified with that frame number only when the stored frame actually
     * changed.
     */
    public void getFrameDataFromStr(String deviceName, long currentTime, String value) {
        HotWaterDeviceProtocol hotWaterDeviceProtocol = null;
        // Creates and registers a protocol object on first sight of a device. Later
        // getDeviceProtocol calls then find it even if the value matched no frame type.
        if (mapDeviceProtocols.containsKey(deviceName)) {
            hotWaterDeviceProtocol = mapDeviceProtocols.get(deviceName);
        } else {
            hotWaterDeviceProtocol = new HotWaterDeviceProtocol();
            mapDeviceProtocols.put(deviceName, hotWaterDeviceProtocol);
        }
        // Applies any status that setDeviceStatus or getDevicePropertyStatus cached before the
        // protocol object existed.
        if (mapDeviceStatus.containsKey(deviceName)) {
            hotWaterDeviceProtocol.setDeviceStatus(mapDeviceStatus.get(deviceName));
        }
        // Stamped on every call with the time the caller supplied, not the clock, including for
        // values that match no frame type.
        hotWaterDeviceProtocol.setLastUpdateTime(currentTime);
        int type = HeaterProtocolUtils.getFrameFromString(value);
        // Priority depends only on the static HeaterProtocolUtils.DEVICE_PRIORITY, not on this
        // value. The result is true when that field is 0 or 7.
        hotWaterDeviceProtocol.setPriority(HeaterProtocolUtils.DEVICE_PRIORITY == 0 || HeaterProtocolUtils.DEVICE_PRIORITY == 7);
        switch (type) {
            case 0:
                // A frame is replaced and announced only when none is stored yet or the stored
                // frame's strInfo differs from this value. Passing the same string twice notifies
                // only on the first call.
                if (hotWaterDeviceProtocol.getFrame0() == null || (!hotWaterDeviceProtocol.getFrame0().strInfo.equals(value))) {
                    hotWaterDeviceProtocol.setFrame0(HeaterProtocolUtils.getFrame0ValueFromString(value));
                    notifyDeviceChangeLitener(deviceName, 0);
                }
                break;
            case 1:
                if (hotWaterDeviceProtocol.getFrame1() == null || (!hotWaterDeviceProtocol.getFrame1().strInfo.equals(value))) {
                    hotWaterDeviceProtocol.setFrame1(HeaterProtocolUtils.getFrame1ValueFromString(value));
                    notifyDeviceChangeLitener(deviceName, 1);
                }
                break;
            case 2:
                if (hotWaterDeviceProtocol.getFrame2() == null || (!hotWaterDeviceProtocol.getFrame2().strInfo.equals(value))) {
                    hotWaterDeviceProtocol.setFrame2(HeaterProtocolUtils.getFrame2ValueFromString(value));
                    notifyDeviceChangeLitener(deviceName, 2);
                }
                break;
            case 3:
                if (hotWaterDeviceProtocol.getFrame3() == null || (!hotWaterDeviceProtocol.getFrame3().strInfo.equals(value))) {
                    hotWaterDeviceProtocol.setFrame3(HeaterProtocolUtils.getFrame3ValueFromString(value));
                    notifyDeviceChangeLitener(deviceName, 3);
                }
                break;
            case 4:
                if (hotWaterDeviceProtocol.getFrame4() == null || (!hotWaterDeviceProtocol.getFrame4().strInfo.equals(value))) {
                    hotWaterDeviceProtocol.setFrame4(HeaterProtocolUtils.getFrame4ValueFromString(value));
                    notifyDeviceChangeLitener(deviceName, 4);
                }
                break;
            case 5:
                if (hotWaterDeviceProtocol.getFrame5() == null || (!hotWaterDeviceProtocol.getFrame5().strInfo.equals(value))) {
                    hotWaterDeviceProtocol.setFrame5(HeaterProtocolUtils.getFrame5ValueFromString(value));
                    notifyDeviceChangeLitener(deviceName, 5);
                }
                break;
            case 6:
                if (hotWaterDeviceProtocol.getFrame6() == null || (!hotWaterDeviceProtocol.getFrame6().strInfo.equals(value))) {
                    hotWaterDeviceProtocol.setFrame6(HeaterProtocolUtils.getFrame6ValueFromString(value));
                    notifyDeviceChangeLitener(deviceName, 6);
                }
                break;
            // Types other than 0 to 6 change no frame and notify no listener. The protocol entry,
            // status and update time set above still stay.
            default:
                break;
        }
    }

    public void startTimer() {
        getHotWaterDeviceProtocol();
    }

    /**
     * A second call finds timer null and does nothing.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void getHotWaterDeviceProtocol() {
    }

    /**
     * Works both before and after the protocol entry exists. The status is always cached for
     * later, and listeners get frame -1 only when an entry is already present.
     */
    public void setDeviceStatus(String deviceName, String status) {
        mapDeviceStatus.put(deviceName, status);
        if (mapDeviceProtocols.containsKey(deviceName)) {
            HotWaterDeviceProtocol hotWaterDeviceProtocol = mapDeviceProtocols.get(deviceName);
            hotWaterDeviceProtocol.setDeviceStatus(status);
            notifyDeviceChangeLitener(deviceName, -1);
        }
    }

    /**
     * Implementers receive both kinds of events. onDeviceChange(String) comes once per decoded
     * history batch, and onDeviceChange(String, int) comes per changed frame or, with -1, per
     * status change.
     */
    public interface HotWaterDeviceChangeListener {
        public void onDeviceChange(String deviceName);

        public void onDeviceChange(String deviceName, int changedFrame);
    }


    /**
     * mMap is serialized to one JSON string for the request. An empty response body gives a null
     * AliRespone, which is passed to callBack as is.
     */
    public void smc_SetDeviceProperty(String productKey, String deviceName, Map<String, Object> mMap, final NetClient.EntityCallBack<AliRespone> callBack) {
        String params = new Gson().toJson(mMap);
        ApiController.getInstance().smc_SetDeviceProperty(productKey, deviceName, params, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                callBack.onFailure(code);
                LogUtil.w("smc_SetDeviceProperty " + code);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("smc_SetDeviceProperty " + response);
                AliRespone aliRespone = new Gson().fromJson(response, AliRespone.class);
                callBack.onResponse(aliRespone);
            }
        });
    }

    /**
     * identifier names the service to invoke on the device. Parameters and result parsing follow
     * the same pattern as smc_SetDeviceProperty.
     */
    public void smc_InvokeThingService(String productKey, String deviceName, String identifier, Map<String, Object> mMap, final NetClient.EntityCallBack<AliRespone> callBack) {
        String params = new Gson().toJson(mMap);
        ApiController.getInstance().smc_InvokeThingService(productKey, deviceName, identifier, params, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                LogUtil.w("smc_InvokeThingService " + code);
                callBack.onFailure(code);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("smc_InvokeThingService " + response);
                AliRespone aliRespone = new Gson().fromJson(response, AliRespone.class);
                callBack.onResponse(aliRespone);
            }
        });
    }

    /**
     * Returns the parsed AliRespone without writing mapDeviceStatus or mapDeviceProperties.
     * Callers needing the cache updated must use getDevicePropertyStatus.
     */
    public void smc_QueryDevicePropertyStatus(String productKey, String deviceName, final NetClient.EntityCallBack<AliRespone> callBack) {
        ApiController.getInstance().smc_QueryDevicePropertyStatus(productKey, deviceName, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                LogUtil.w("smc_QueryDevicePropertyStatus " + code);
                callBack.onFailure(code);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("smc_QueryDevicePropertyStatus " + response);
                AliRespone aliRespone = new Gson().fromJson(response, AliRespone.class);
                callBack.onResponse(aliRespone);
            }
        });
    }

    /**
     * The boxed Long times are forwarded unchanged, so a null start or end time reaches
     * ApiController as null.
     */
    public void smc_QueryDevicePropertyData(String productKey, String deviceName, String identifier, Long startTime,
                                            Long endTime, int pageSize, int asc, final NetClient.EntityCallBack<AliRespone> callBack) {
        ApiController.getInstance().smc_QueryDevicePropertyData(productKey, deviceName, identifier, startTime, endTime, pageSize, asc, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                LogUtil.w("smc_InvokeThingService " + code);
                callBack.onFailure(code);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("smc_InvokeThingService " + response);
                AliRespone aliRespone = new Gson().fromJson(response, AliRespone.class);
                callBack.onResponse(aliRespone);
            }
        });
    }

    /**
     * The parsed response is passed on without any cache being updated. A body that parses to null
     * reaches callBack as null.
     */
    public void smc_SaveSmcDeviceInfo(SmcDeviceInfo smcDeviceInfo, final NetClient.EntityCallBack<BaseRespone<SmcDeviceInfo>> callBack) {
        ApiController.getInstance().smc_saveSmcDeviceInfo(smcDeviceInfo, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                LogUtil.w("smc_SaveSmcDeviceInfo " + code);
                callBack.onFailure(code);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("smc_SaveSmcDeviceInfo " + response);
                Type type = new TypeToken<BaseRespone<SmcDeviceInfo>>() {
                }.getType();
                BaseRespone<SmcDeviceInfo> baseRespone = new Gson().fromJson(response, type);

                callBack.onResponse(baseRespone);
            }
        });
    }

    public void smc_getSmcDeviceList(final int page, final int size, final NetClient.EntityCallBack<BaseListRespone<SmcDeviceInfo>> callBack) {
        String userId = UserController.getInstance().getmUserInfo().getId();

        // Only the user id is supplied as a filter, and the other filter positions go as null.
        // Size is passed before page, followed by 0.
        ApiController.getInstance().smc_getSmcDeviceList(null, null, null, userId, null, null, size, page, 0, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                LogUtil.w("smc_getSmcDeviceList " + code);
                callBack.onFailure(code);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("smc_getSmcDeviceList " + response);
                Type type = new TypeToken<BaseListRespone<SmcDeviceInfo>>() {
                }.getType();

                BaseListRespone<SmcDeviceInfo> baseRespone = new Gson().fromJson(response, type);
                callBack.onResponse(baseRespone);
            }
        });
    }

    /**
     * The body is parsed into the same BaseRespone type used by the save and bind calls, and
     * nothing is cached.
     */
    public void smc_getDeviceDetail(String deviceId, final NetClient.EntityCallBack<BaseRespone<SmcDeviceInfo>> callBack) {
        ApiController.getInstance().smc_getDeviceDetail(deviceId, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                callBack.onFailure(code);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("smc_getDeviceDetail " + response);
                Type type = new TypeToken<BaseRespone<SmcDeviceInfo>>() {
                }.getType();

                BaseRespone<SmcDeviceInfo> baseRespone = new Gson().fromJson(response, type);
                callBack.onResponse(baseRespone);
            }
        });
    }

    public void smc_bindDeviceBLE(String deviceId, final NetClient.EntityCallBack<BaseRespone<SmcDeviceInfo>> callBack) {
        // Like the other user-scoped calls, this needs a logged-in user before the request is
        // built.
        String userId = UserController.getInstance().getmUserInfo().getId();

        ApiController.getInstance().smc_bindDevice_BLE(userId, deviceId, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                callBack.onFailure(code);
            }

            @Override
            public void onResponse(String response) {
                // A successful response is logged and passed to callBack.
                LogUtil.w("smc_bindDevice " + response);
                Type type = new TypeToken<BaseRespone<SmcDeviceInfo>>() {
                }.getType();
                BaseRespone<SmcDeviceInfo> baseRespone = new Gson().fromJson(response, type);
                callBack.onResponse(baseRespone);
            }
        });
    }

    public void smc_bindDeviceWifi(String productKeyid, String deviceName, final NetClient.EntityCallBack<BaseRespone<SmcDeviceInfo>> callBack) {
        // The product key, device name and current user id are sent. allDevice is not refreshed,
        // so a new list query is needed to see the bound device.
        String userId = UserController.getInstance().getmUserInfo().getId();

        ApiController.getInstance().smc_bindDeviceWifi(productKeyid, deviceName, userId, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                callBack.onFailure(code);
                LogUtil.w("smc_bindDeviceWifi" + code);
            }

            @Override
            public void onResponse(String response) {
                // A successful response is logged and passed to callBack.
                LogUtil.w("smc_bindDeviceWifi" + response);
                Type type = new TypeToken<BaseRespone<SmcDeviceInfo>>() {
                }.getType();
                BaseRespone<SmcDeviceInfo> baseRespone = new Gson().fromJson(response, type);
                callBack.onResponse(baseRespone);
            }
        });
    }

    /**
     * Uses the same parsing and cache refresh as queryDeviceAll but skips the door-open replay and
     * the MQTT subscription. Use queryDeviceAll when those side effects are needed.
     */
    public void smc_getUserDeviceList(final int page, final int size, final NetClient.EntityCallBack<BaseListRespone<SmcUserDevice>> callBack) {
        String userId = UserController.getInstance().getmUserInfo().getId();
        ApiController.getInstance().smc_getUserDeviceList(size, page, 0, userId, null, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                callBack.onFailure(code);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("smc_getUserDeviceList : " + response);
                Type type = new TypeToken<BaseListRespone<SmcUserDevice>>() {
                }.getType();

                BaseListRespone<SmcUserDevice> baseListRespone = new Gson().fromJson(response, type);
                if (baseListRespone != null && baseListRespone.getData() != null) {
                    allDevice.clear();
                    List<SmcUserDevice> records = baseListRespone.getData().getRecords();
                    allDevice.addAll(records);
                }
                callBack.onResponse(baseListRespone);
            }
        });
    }

    public void smc_unbindUserDevice(String deviceId, final NetClient.EntityCallBack<BaseRespone<String>> callBack) {
        // allDevice is not changed here, so an unbound device stays in the cache until the next
        // list load.
        ApiController.getInstance().smc_unbindUserDevice(deviceId, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                callBack.onFailure(code);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("smc_unbindUserDevice" + response);
                Type type = new TypeToken<BaseRespone<String>>() {
                }.getType();
                BaseRespone<String> baseRespone = new Gson().fromJson(response, type);

                callBack.onResponse(baseRespone);
            }
        });
    }

    //绑定wifi锁设备
    public void smc_bindWifiDevice(Activity context, String productKey, String deviceName, String password, final NetCallBack<SmcUserDevice> callBack) {
        // On the Retrofit path, schedulersTransformer is applied before subscribing. The
        // subscriber only relays success and failure to callBack and touches no cache.
        String userId = UserController.getInstance().getmUserInfo().getId();
        RetrofitFactory.getApiService(context).smc_bindWifiDevice(productKey, deviceName, userId, password)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<SmcUserDevice>() {
                    @Override
                    public void onSuccess(SmcUserDevice data) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        callBack.onFail(code, msg);
                    }
                });
    }

    //分享设备
    public void smc_shareDeviceCreate(Activity context, String deviceId, String contact, final NetCallBack<ShareDeviceData> callBack) {
        // The sharer's user id is always sent along with the device id and the contact.
        Map<String, String> map = new HashMap<>();
        map.put("sharerKeyid", UserController.getInstance().getmUserInfo().getId());
        if (TextUtil.isEmail(contact)) {
            map.put("email", contact);
            map.put("phone", "");
        } else {
            map.put("phone", contact);
            map.put("email", "");
        }
        map.put("deviceKeyid", deviceId);
        RetrofitFactory.getApiService(context).smc_createShareDevice(map).compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ShareDeviceData>() {
                    @Override
                    public void onSuccess(ShareDeviceData data) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // The base subscriber's failure handling runs first, then the caller is
                        // told.
                        super.onFail(code, msg);
                        callBack.onFail(code, msg);
                    }
                });
    }

    //分享设备列表
    public void smc_getShareDeviceList(Activity context, int page, int size, final NetCallBack<ListData<ShareDeviceData>> callBack) {
        String userId = UserController.getInstance().getmUserInfo().getId();
        // The second argument is page multiplied by size, so page 2 with size 10 sends 20. The
        // user id fills the first of the three user-related positions.
        RetrofitFactory.getApiService(context).smc_getShareDeviceList(size, page * size, 0, userId, null, null, null).compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<ShareDeviceData>>() {
                    @Override
                    public void onSuccess(ListData<ShareDeviceData> data) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        super.onFail(code, msg);
                        callBack.onFail(code, msg);
                    }
                });
    }

    //获取分享设备接收列表
    public void smc_getShareDeviceReveiveList(Activity context, int page, int size, final NetCallBack<ListData<ShareDeviceData>> callBack) {
        String userId = UserController.getInstance().getmUserInfo().getId();
        // The user id moves to the next position, where the sent list passed it first, and the
        // last argument becomes "0" where the sent list passed null.
        RetrofitFactory.getApiService(context).smc_getShareDeviceList(size, page * size, 0, null, userId, null, String.valueOf(0)).compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<ShareDeviceData>>() {
                    @Override
                    public void onSuccess(ListData<ShareDeviceData> data) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        super.onFail(code, msg);
                        callBack.onFail(code, msg);
                    }
                });
    }

    //同意设备分享
    public void smc_agreeShareDevice(Activity context, String shareId, final NetCallBack<ShareDeviceData> callBack) {
        // Only the share id is sent, and the resulting ShareDeviceData is relayed unchanged.
        RetrofitFactory.getApiService(context).smc_agreeShareDevice(shareId).compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ShareDeviceData>() {
                    @Override
                    public void onSuccess(ShareDeviceData data) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        super.onFail(code, msg);
                        callBack.onFail(code, msg);
                    }
                });
    }

    //拒绝设备分享
    public void smc_disAgreeShareDevice(Activity context, String shareId, final NetCallBack<ShareDeviceData> callBack) {
        // Built the same way as smc_agreeShareDevice and differs only in the service method it
        // calls.
        RetrofitFactory.getApiService(context).smc_disAgreeShareDevice(shareId).compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ShareDeviceData>() {
                    @Override
                    public void onSuccess(ShareDeviceData data) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        super.onFail(code, msg);
                        callBack.onFail(code, msg);
                    }
                });
    }

    //删除分享设备
    public void smc_delShareDevice(Activity context, String shareId, final NetCallBack<ShareDeviceData> callBack) {
        // Failure runs the base handling before callBack, as in the other share calls.
        RetrofitFactory.getApiService(context).smc_delShareDevice(shareId).compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<ShareDeviceData>() {
                    @Override
                    public void onSuccess(ShareDeviceData data) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        super.onFail(code, msg);
                        callBack.onFail(code, msg);
                    }
                });
    }

    //查询设备事件数据
    public void smc_queryDeviceEventData(Activity context, String productKey, String deviceName, String identifier, String eventType, Long startTime,
                                         Long endTime, int pageSize, int asc, final NetCallBack<AliEventRespone> callBack) {
        // The action name travels inside the parameter map with the query fields. Numbers are
        // boxed and startTime or endTime may be null.
        Map<String, Object> params = new HashMap<>();
        params.put("action", "QueryDeviceEventData");
        params.put("productKey", productKey);
        params.put("deviceName", deviceName);
        params.put("identifier", identifier);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("pageSize", pageSize);
        params.put("eventType", eventType);
        params.put("asc", asc);
        RetrofitFactory.getApiService(context).smc_queryEventData(params).compose(RetrofitClient.schedulersTransformer())
                .subscribe(new AliSubscriber<AliEventRespone>() {
                    @Override
                    public void onSuccess(AliEventRespone data) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        callBack.onFail(code, msg);
                    }
                });
    }

    //查询阿里设备详情
    public void smc_queryAliDeviceData(Activity context, String productKey, String deviceName, final NetCallBack<AliDeviceDetail> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "QueryDeviceDetail");
        params.put("productKey", productKey);
        params.put("deviceName", deviceName);
        RetrofitFactory.getApiService(context).smc_queryAliDeviceData(params).compose(RetrofitClient.schedulersTransformer())
                .subscribe(new AliSubscriber<AliDeviceDetailRespone<AliDeviceDetail>>() {
                    @Override
                    public void onSuccess(AliDeviceDetailRespone<AliDeviceDetail> data) {
                        // The caller gets success only when both the outer response flag and the
                        // nested info flag report success.
                        if (data.isSuccess() && data.getInfo().isSuccess()) {
                            callBack.onSuccess(data.getInfo());
                        } else {
                            // A reply that arrived but reported failure is turned into code -1
                            // with an empty message. Both the base handler and callBack see it
                            // exactly as they would see a transport failure.
                            super.onFail(-1, "");
                            callBack.onFail(-1, "");
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        super.onFail(code, msg);
                        callBack.onFail(code, msg);
                    }
                });
    }
}
