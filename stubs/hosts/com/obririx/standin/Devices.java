package com.obririx.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the cloud stand-in (see CloudStandIn): Products and the devices bound to each user: device list, bind and unbind, rename, device detail and CID, and the weather service.
 * Devices exist once bound (through bind, called by the provisioning route, the sharing area or a
 * test). Device objects are kept live: other areas may set fields on them, e.g. "status"
 * ("offline"), "deviceDiyKeyid" or "cid" (the CID that select_cid answers).
 */
public class Devices {
    private static final String[] WEATHERS = {"晴", "多云", "阴", "小雨", "雷阵雨", "雾"};
    private static final String[] AIR_LEVELS = {"优", "良", "轻度污染", "中度污染"};

    private final CloudStandIn standIn;

    /** Products by productKey, devices by id, and the bindings (SmcUserDevice) in bind order. */
    final Map<String, JsonObject> products = new ConcurrentHashMap<>();
    final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    final List<JsonObject> bindings = new CopyOnWriteArrayList<>();

    Devices(CloudStandIn standIn) {
        this.standIn = standIn;
        standIn.route("/anon/wifiblueuserdevice/forapp/get_UserDevice_list_product.smcc", call -> {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject binding : bindings) {
                if (matches(binding, "userKeyid", call.param("userKeyid"))
                        && matches(binding, "deviceKeyid", call.param("deviceKeyid"))) {
                    records.add(record(binding));
                }
            }
            return CloudStandIn.list(records, call);
        });
        standIn.route("/anon/blueuserdevice/forapp/unbind_device.smcc", call ->
                unbind(call.param("id")) ? CloudStandIn.ok("unbound") : CloudStandIn.fail(1, "no such binding"));
        standIn.route("/anon/device/save.smcc", call -> {
            JsonObject device = call.param("id") == null ? null : devices.get(call.param("id"));
            if (device == null) {
                return CloudStandIn.fail(1, "no such device");
            }
            if (call.param("nickName") != null) {
                device.addProperty("nickName", call.param("nickName"));
            }
            return CloudStandIn.ok(deviceVO(device));
        });
        // Binding after Wi-Fi provisioning: 11013 while the device has not reported to the cloud
        // (not yet made, or offline), 11016 when another user already administers it.
        standIn.route("/anon/wifiblueuserdevice/forapp/create_userdevice.smcc", call -> {
            JsonObject device = null;
            for (JsonObject d : devices.values()) {
                if (d.get("productKey").getAsString().equals(call.param("productKey"))
                        && d.get("deviceName").getAsString().equals(call.param("deviceName"))) {
                    device = d;
                }
            }
            if (device == null || "offline".equals(device.get("status").getAsString())) {
                return CloudStandIn.fail(11013, "the device has not reported to the cloud");
            }
            String deviceId = device.get("id").getAsString();
            int isAdmin = call.intParam("isAdmin", 0);
            for (JsonObject binding : bindings) {
                if (isAdmin == 1 && deviceId.equals(binding.get("deviceKeyid").getAsString())
                        && binding.get("isAdmin").getAsInt() == 1
                        && !binding.get("userKeyid").getAsString().equals(call.param("userKeyid"))) {
                    return CloudStandIn.fail(11016, "the device is bound to another user");
                }
            }
            return CloudStandIn.ok(bind(call.param("userKeyid"), deviceId, isAdmin, null, null));
        });
        standIn.route("/anon/device/select_detail.smcc", call -> {
            JsonObject device = call.param("id") == null ? null : devices.get(call.param("id"));
            return device == null ? CloudStandIn.fail(1, "no such device") : CloudStandIn.ok(deviceVO(device));
        });
        standIn.route("/anon/device/select_cid.smcc", call -> {
            JsonObject device = call.param("id") == null ? null : devices.get(call.param("id"));
            return device == null || !device.has("cid") ? CloudStandIn.fail(1, "no cid for this device")
                    : CloudStandIn.ok(device.get("cid").getAsString());
        });
        // The weather service (its own host, same paths here): today's weather for the city asked.
        standIn.route("/api/", call -> {
            String city = call.param("city");
            JsonObject weather = new JsonObject();
            if (city == null || city.isEmpty()) {
                weather.addProperty("errcode", 100);
                weather.addProperty("errmsg", "city missing");
                return weather;
            }
            int h = city.hashCode();
            weather.addProperty("city", city);
            weather.addProperty("wea", WEATHERS[Math.floorMod(h, WEATHERS.length)]);
            weather.addProperty("tem", String.valueOf(5 + Math.floorMod(h, 26)));
            weather.addProperty("air_level", AIR_LEVELS[Math.floorMod(h / 7, AIR_LEVELS.length)]);
            return weather;
        });
    }

    /** The product of that key, made on first use. */
    public JsonObject product(String productKey, String deviceType) {
        return products.computeIfAbsent(productKey, key -> {
            JsonObject product = new JsonObject();
            product.addProperty("id", newId());
            product.addProperty("productKey", key);
            product.addProperty("deviceType", deviceType);
            product.addProperty("isSelf", "0");
            return product;
        });
    }

    /** The device of that product and name, made on first use (online). */
    public synchronized JsonObject device(String productKey, String deviceName, String deviceType, String nickName) {
        for (JsonObject device : devices.values()) {
            if (productKey.equals(device.get("productKey").getAsString())
                    && deviceName.equals(device.get("deviceName").getAsString())) {
                return device;
            }
        }
        JsonObject device = new JsonObject();
        device.addProperty("id", newId());
        device.addProperty("nickName", nickName);
        device.addProperty("deviceName", deviceName);
        device.addProperty("deviceType", deviceType);
        device.addProperty("status", "online");
        device.addProperty("productKey", productKey);
        device.addProperty("productKeyid", product(productKey, deviceType).get("id").getAsString());
        devices.put(device.get("id").getAsString(), device);
        return device;
    }

    /** The live device of that id, or null. */
    public JsonObject device(String id) {
        return devices.get(id);
    }

    /** Binds the user as admin to the device of that product and name (made if new); the record as listed. */
    public JsonObject bind(String userId, String productKey, String deviceName, String deviceType, String nickName) {
        return bind(userId, device(productKey, deviceName, deviceType, nickName).get("id").getAsString(), 1, null, null);
    }

    /** Binds the user to a device with isAdmin and, for a BLE lock key, thirdType and thirdKeyid; an existing binding is kept. */
    public synchronized JsonObject bind(String userId, String deviceId, int isAdmin, String thirdType, String thirdKeyid) {
        for (JsonObject binding : bindings) {
            if (userId.equals(binding.get("userKeyid").getAsString()) && deviceId.equals(binding.get("deviceKeyid").getAsString())) {
                return record(binding);
            }
        }
        JsonObject binding = new JsonObject();
        binding.addProperty("id", newId());
        binding.addProperty("userKeyid", userId);
        binding.addProperty("deviceKeyid", deviceId);
        binding.addProperty("isAdmin", isAdmin);
        binding.addProperty("thirdType", thirdType);
        binding.addProperty("thirdKeyid", thirdKeyid);
        bindings.add(binding);
        return record(binding);
    }

    /** The user's bindings as get_UserDevice_list_product lists them. */
    public List<JsonObject> userDevices(String userId) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject binding : bindings) {
            if (userId.equals(binding.get("userKeyid").getAsString())) {
                records.add(record(binding));
            }
        }
        return records;
    }

    /** Removes the binding of that id; false when there is none. */
    public boolean unbind(String bindingId) {
        for (JsonObject binding : bindings) {
            if (binding.get("id").getAsString().equals(bindingId)) {
                return bindings.remove(binding);
            }
        }
        return false;
    }

    private static boolean matches(JsonObject binding, String field, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals(binding.get(field).getAsString());
    }

    private JsonObject record(JsonObject binding) {
        JsonObject record = binding.deepCopy();
        JsonObject device = devices.get(binding.get("deviceKeyid").getAsString());
        if (device != null) {
            record.add("deviceVO", deviceVO(device));
        }
        return record;
    }

    private JsonObject deviceVO(JsonObject device) {
        JsonObject vo = device.deepCopy();
        vo.add("productVO", products.get(device.get("productKey").getAsString()).deepCopy());
        return vo;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
