package com.obririx.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a Wi-Fi device's link to the cloud (the devices themselves can't be had here): a
 * device that talks to the MQTT broker of this machine (mosquitto, port 1883) on its own topics,
 * under /productKey/deviceName/:
 * - thing/status (retained): {"status":"ONLINE"|"OFFLINE","productName","firmwareVersion","ipAddress"};
 *   OFFLINE is also its will, should it drop off.
 * - thing/property (retained): all its properties, {"productKey","deviceName","items":{"Name":{"value":v}}}.
 * - thing/event: {"productKey","deviceName","identifier","name","time","value":{output data}}.
 * - service/call (it listens): {"method":"set","items":{...}} or {"method":service,"id","args"};
 *   it answers a service on service/reply: {"id","result":{...}}.
 * The cloud stand-in (Things) and the app listen to the thing/ topics.
 */
public abstract class MqttDevice {
    public static final String BROKER = "tcp://127.0.0.1:1883";

    public final String productKey;
    public final String deviceName;
    private final Map<String, JsonElement> properties = new LinkedHashMap<>();
    private final MqttClient client;
    private final String productName;
    private final String firmwareVersion;

    protected MqttDevice(String productKey, String deviceName, String productName, String firmwareVersion,
                         Map<String, Object> initial) throws MqttException {
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.productName = productName;
        this.firmwareVersion = firmwareVersion;
        for (Map.Entry<String, Object> property : initial.entrySet()) {
            properties.put(property.getKey(), CloudStandIn.GSON.toJsonTree(property.getValue()));
        }
        client = new MqttClient(BROKER, "device-" + deviceName, new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                try {
                    called(JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject());
                } catch (Exception e) {
                    System.out.println(deviceName + ": bad call: " + e);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setWill(topic("thing/status"), status("OFFLINE").toString().getBytes(StandardCharsets.UTF_8), 1, true);
        client.connect(options);
        client.subscribe(topic("service/call"), 1);
        publish("thing/status", status("ONLINE"), true);
        post();
    }

    /** A property as the device holds it, or null. */
    public synchronized JsonElement property(String name) {
        return properties.get(name);
    }

    /** Changes properties on the device itself (as its user would) and posts them. */
    public void set(String name, Object value) throws MqttException {
        synchronized (this) {
            properties.put(name, CloudStandIn.GSON.toJsonTree(value));
        }
        post();
    }

    /** Leaves the broker, telling it first. */
    public void stop() throws MqttException {
        publish("thing/status", status("OFFLINE"), true);
        client.disconnect();
        client.close();
    }

    /** Runs a service the cloud calls; null when the device has none of that name. */
    protected abstract JsonObject service(String name, JsonObject args) throws MqttException;

    /** Posts an event with its output data. */
    protected void event(String identifier, String name, JsonObject output) throws MqttException {
        JsonObject event = message();
        event.addProperty("identifier", identifier);
        event.addProperty("name", name);
        event.addProperty("time", System.currentTimeMillis());
        event.add("value", output);
        publish("thing/event", event, false);
    }

    /** Posts all properties. */
    protected void post() throws MqttException {
        JsonObject items = new JsonObject();
        synchronized (this) {
            for (Map.Entry<String, JsonElement> property : properties.entrySet()) {
                JsonObject item = new JsonObject();
                item.add("value", property.getValue());
                items.add(property.getKey(), item);
            }
        }
        JsonObject post = message();
        post.add("items", items);
        publish("thing/property", post, true);
    }

    private void called(JsonObject call) throws MqttException {
        String method = call.get("method").getAsString();
        if ("set".equals(method)) {
            synchronized (this) {
                for (Map.Entry<String, JsonElement> item : call.getAsJsonObject("items").entrySet()) {
                    properties.put(item.getKey(), item.getValue());
                }
            }
            post();
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("id", call.get("id"));
        reply.add("result", service(method, call.getAsJsonObject("args")));
        publish("service/reply", reply, false);
    }

    private JsonObject status(String status) {
        JsonObject message = message();
        message.addProperty("status", status);
        message.addProperty("productName", productName);
        message.addProperty("firmwareVersion", firmwareVersion);
        message.addProperty("ipAddress", InetAddress.getLoopbackAddress().getHostAddress());
        return message;
    }

    private JsonObject message() {
        JsonObject message = new JsonObject();
        message.addProperty("productKey", productKey);
        message.addProperty("deviceName", deviceName);
        return message;
    }

    private String topic(String name) {
        return "/" + productKey + "/" + deviceName + "/" + name;
    }

    private void publish(String name, JsonObject message, boolean retained) throws MqttException {
        client.publish(topic(name), message.toString().getBytes(StandardCharsets.UTF_8), 1, retained);
    }
}
