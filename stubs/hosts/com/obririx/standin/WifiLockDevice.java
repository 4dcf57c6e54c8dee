package com.obririx.standin;

import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a Wi-Fi door lock (a device, not to be had here), linked to the cloud over MQTT as
 * MqttDevice describes. Properties: LockState (0 locked, 1 unlocked), BatteryPercentage. Service:
 * RemoteOpen, which unlocks and answers {"Sucess":1}. Events, posted as the lock's user causes
 * them: DoorRing, DoorOpenReq, KeyAddedNotification, KeyDeletedNotification,
 * DoorOpenNotification and the alarms.
 */
public class WifiLockDevice extends MqttDevice {

    public WifiLockDevice(String productKey, String deviceName, int battery) throws MqttException {
        super(productKey, deviceName, "Wi-Fi lock", "1.2.0", initial(battery));
    }

    private static Map<String, Object> initial(int battery) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("LockState", 0);
        properties.put("BatteryPercentage", battery);
        return properties;
    }

    @Override
    protected JsonObject service(String name, JsonObject args) throws MqttException {
        if (!"RemoteOpen".equals(name)) {
            return null;
        }
        set("LockState", 1);
        JsonObject result = new JsonObject();
        result.addProperty("Sucess", 1);
        return result;
    }

    /** Someone rings at the door. */
    public void ring() throws MqttException {
        event("DoorRing", "Door ring", new JsonObject());
    }

    /** Someone outside asks to have the door opened. */
    public void requestOpen() throws MqttException {
        event("DoorOpenReq", "Door open request", new JsonObject());
    }

    /** A key (finger, password, card...) is added to the lock, or deleted from it. */
    public void key(boolean added, String keyId, int lockType, int userLimit) throws MqttException {
        JsonObject key = new JsonObject();
        key.addProperty("KeyID", keyId);
        key.addProperty("LockType", lockType);
        key.addProperty("UserLimit", userLimit);
        event(added ? "KeyAddedNotification" : "KeyDeletedNotification", added ? "Key added" : "Key deleted", key);
    }

    /** The door is opened at the lock with a key. */
    public void open(String keyId, int lockType) throws MqttException {
        set("LockState", 1);
        JsonObject key = new JsonObject();
        key.addProperty("KeyID", keyId);
        key.addProperty("LockType", lockType);
        event("DoorOpenNotification", "Door opened", key);
    }

    /** An alarm (TamperAlarm, HijackingAlarm, DoorUnlockedAlarm, LowElectricityAlarm or Error). */
    public void alarm(String identifier, String name, JsonObject output) throws MqttException {
        event(identifier, name, output);
    }
}
