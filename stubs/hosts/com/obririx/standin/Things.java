package com.obririx.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Part of the cloud stand-in (see CloudStandIn): The IoT calls on Wi-Fi devices (properties, services, events, detail), answered from what each device stand-in reports.
 * It listens on the MQTT broker of this machine (see MqttDevice for the topics): what each device
 * posts (properties, events, status) is kept per device; property sets and service calls go to the
 * device over the broker. Without a broker it keeps only what the app sets.
 */
public class Things {
    /** The region this stand-in answers for its devices. */
    static final String REGION = "local";
    static final long CALL_TIMEOUT_MS = 3000;

    private final CloudStandIn standIn;
    private final Map<String, Thing> things = new ConcurrentHashMap<>();
    private final Map<String, CompletableFuture<JsonObject>> calls = new ConcurrentHashMap<>();
    private MqttClient broker;

    /** What the cloud holds for one device. */
    static class Thing {
        final Map<String, JsonObject> properties = new ConcurrentHashMap<>();
        final List<JsonObject> events = new CopyOnWriteArrayList<>();
        JsonObject status;
    }

    Things(CloudStandIn standIn) {
        this.standIn = standIn;
        link();
        standIn.route("/anon/smc/cloud/QueryDevicePropertyStatus.smcc", call -> {
            Thing thing = things.get(key(call));
            if (thing == null) {
                return reply(false, null, "no such device");
            }
            JsonObject data = new JsonObject();
            data.add("list", CloudStandIn.GSON.toJsonTree(new ArrayList<>(thing.properties.values())));
            return reply(true, data, "");
        });
        standIn.route("/anon/smc/cloud/SetDeviceProperty.smcc", call -> {
            JsonObject items = JsonParser.parseString(call.param("items")).getAsJsonObject();
            boolean sent = setProperties(call.param("productKey"), call.param("deviceName"), items);
            return reply(sent, new JsonObject(), sent ? "" : "device offline");
        });
        standIn.route("/anon/smc/cloud/InvokeThingService.smcc", call -> {
            String args = call.param("args");
            JsonObject result = invoke(call.param("productKey"), call.param("deviceName"), call.param("identifier"),
                    args == null ? new JsonObject() : JsonParser.parseString(args).getAsJsonObject());
            if (result == null) {
                return reply(false, null, "device did not answer");
            }
            JsonObject data = new JsonObject();
            data.addProperty("result", result.toString());
            return reply(true, data, "");
        });
        standIn.route("/anon/smc/cloud/QueryDeviceEventData.smcc", call -> {
            Thing thing = things.get(key(call));
            if (thing == null) {
                return reply(false, null, "no such device");
            }
            long start = Long.parseLong(call.param("startTime"));
            long end = Long.parseLong(call.param("endTime"));
            boolean asc = call.intParam("asc", 0) == 1;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject event : thing.events) {
                long time = event.get("time").getAsLong();
                if (event.get("identifier").getAsString().equals(call.param("identifier")) && time >= start && time <= end) {
                    found.add(event);
                }
            }
            found.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()) * (asc ? 1 : -1));
            int size = Math.min(call.intParam("pageSize", 10), found.size());
            JsonObject data = new JsonObject();
            data.add("list", CloudStandIn.GSON.toJsonTree(found.subList(0, size)));
            data.addProperty("nextValid", size < found.size());
            data.addProperty("nextTime", size < found.size() ? found.get(size).get("time").getAsLong() : 0);
            return reply(true, data, "");
        });
        standIn.route("/anon/smc/cloud/QueryDeviceDetail.smcc", call -> {
            Thing thing = things.get(key(call));
            if (thing == null || thing.status == null) {
                return reply(false, null, "no such device");
            }
            JsonObject data = new JsonObject();
            data.addProperty("productName", text(thing.status, "productName"));
            data.addProperty("deviceName", call.param("deviceName"));
            data.addProperty("region", REGION);
            data.addProperty("ipAddress", text(thing.status, "ipAddress"));
            data.addProperty("firmwareVersion", text(thing.status, "firmwareVersion"));
            data.addProperty("status", text(thing.status, "status"));
            return reply(true, data, "");
        });
    }

    /** The device's properties as the cloud holds them, each value as text. */
    public Map<String, String> properties(String productKey, String deviceName) {
        Map<String, String> values = new LinkedHashMap<>();
        Thing thing = things.get(productKey + "/" + deviceName);
        if (thing != null) {
            for (JsonObject property : thing.properties.values()) {
                values.put(property.get("identifier").getAsString(), property.get("value").getAsString());
            }
        }
        return values;
    }

    /** The events the device has posted, in the order they came. */
    public List<JsonObject> events(String productKey, String deviceName) {
        Thing thing = things.get(productKey + "/" + deviceName);
        return thing == null ? new ArrayList<>() : thing.events;
    }

    /**
     * Sets properties of a device, e.g. {"LightSwitch":1}: the cloud keeps them and sends them to
     * the device. False when the device is not online to take them.
     */
    public boolean setProperties(String productKey, String deviceName, JsonObject items) {
        record(thing(productKey, deviceName), items);
        if (!online(productKey, deviceName)) {
            return false;
        }
        JsonObject set = new JsonObject();
        set.addProperty("method", "set");
        set.add("items", items);
        return send(productKey, deviceName, set);
    }

    /** Calls a service of the device and waits for its output; null when it does not answer. */
    public JsonObject invoke(String productKey, String deviceName, String service, JsonObject args) throws Exception {
        if (!online(productKey, deviceName)) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        CompletableFuture<JsonObject> answer = new CompletableFuture<>();
        calls.put(id, answer);
        try {
            JsonObject call = new JsonObject();
            call.addProperty("method", service);
            call.addProperty("id", id);
            call.add("args", args);
            return send(productKey, deviceName, call) ? answer.get(CALL_TIMEOUT_MS, TimeUnit.MILLISECONDS) : null;
        } catch (java.util.concurrent.TimeoutException e) {
            return null;
        } finally {
            calls.remove(id);
        }
    }

    /** Leaves the broker. */
    public void close() {
        try {
            if (broker != null) {
                broker.disconnect();
                broker.close();
            }
        } catch (Exception ignored) {
            // already gone
        }
    }

    private void link() {
        try {
            broker = new MqttClient(MqttDevice.BROKER, "cloud-" + UUID.randomUUID(), new MemoryPersistence());
            broker.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    try {
                        heard(topic, JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject());
                    } catch (RuntimeException e) {
                        System.out.println("Things: bad message on " + topic + ": " + e);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            broker.connect();
            broker.subscribe(new String[]{"/+/+/thing/#", "/+/+/service/reply"}, new int[]{1, 1});
        } catch (Exception e) {
            System.out.println("Things: no MQTT broker at " + MqttDevice.BROKER + " (" + e + "); devices are out of reach");
            broker = null;
        }
    }

    /** A message from a device: /productKey/deviceName/(thing/property|thing/event|thing/status|service/reply). */
    private void heard(String topic, JsonObject message) {
        String[] parts = topic.split("/");
        Thing thing = thing(parts[1], parts[2]);
        switch (parts[4]) {
            case "property":
                JsonObject items = new JsonObject();
                for (Map.Entry<String, JsonElement> item : message.getAsJsonObject("items").entrySet()) {
                    items.add(item.getKey(), item.getValue().getAsJsonObject().get("value"));
                }
                record(thing, items);
                break;
            case "event":
                synchronized (thing) {
                    long time = message.get("time").getAsLong();
                    for (JsonObject seen : thing.events) {
                        time = Math.max(time, seen.get("time").getAsLong() + 1);
                    }
                    JsonObject event = new JsonObject();
                    event.addProperty("time", time);
                    event.addProperty("identifier", message.get("identifier").getAsString());
                    event.addProperty("name", text(message, "name"));
                    event.addProperty("outputData", message.get("value").toString());
                    thing.events.add(event);
                }
                break;
            case "status":
                thing.status = message;
                break;
            case "reply":
                CompletableFuture<JsonObject> answer = calls.get(message.get("id").getAsString());
                if (answer != null && message.has("result")) {
                    answer.complete(message.getAsJsonObject("result"));
                }
                break;
            default:
                break;
        }
    }

    private static void record(Thing thing, JsonObject items) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> item : items.entrySet()) {
            JsonElement value = item.getValue();
            JsonObject property = new JsonObject();
            property.addProperty("identifier", item.getKey());
            // Values are held as text: whole numbers without a decimal point, objects as JSON.
            property.addProperty("value", !value.isJsonPrimitive() ? value.toString()
                    : value.getAsJsonPrimitive().isNumber() && value.getAsDouble() == Math.rint(value.getAsDouble())
                    ? String.valueOf(value.getAsLong()) : value.getAsString());
            property.addProperty("time", now);
            thing.properties.put(item.getKey(), property);
        }
    }

    private boolean online(String productKey, String deviceName) {
        Thing thing = things.get(productKey + "/" + deviceName);
        return broker != null && thing != null && thing.status != null && "ONLINE".equals(text(thing.status, "status"));
    }

    private boolean send(String productKey, String deviceName, JsonObject message) {
        try {
            broker.publish("/" + productKey + "/" + deviceName + "/service/call",
                    message.toString().getBytes(StandardCharsets.UTF_8), 1, false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private Thing thing(String productKey, String deviceName) {
        return things.computeIfAbsent(productKey + "/" + deviceName, key -> new Thing());
    }

    private static String key(CloudStandIn.Call call) {
        return call.param("productKey") + "/" + call.param("deviceName");
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The cloud's reply to a device call: {"success","message","info":{"success","data"}}. */
    private static Map<String, Object> reply(boolean success, JsonObject data, String message) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("success", success);
        info.put("data", data);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        reply.put("message", message);
        reply.put("info", info);
        return reply;
    }
}
