package com.obririx.cloud.mqtt;

import java.util.Map;

/**
 * A device message from MQTT. A property post carries items, e.g.
 * {"productKey","deviceName","items":{"LockState":{"value":1},"BatteryPercentage":{"value":80}}};
 * an event post carries identifier instead, e.g. "DoorOpenReq" or "DoorRing".
 */
public class AliMqttMsg {
    private String productKey;
    private String deviceName;
    private String identifier;
    private Map<String, Item> items;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Map<String, Item> getItems() {
        return items;
    }

    public void setItems(Map<String, Item> items) {
        this.items = items;
    }

    /**
     * One property value. Parsed by Gson, a JSON number becomes a Double and a string a String.
     */
    public static class Item {
        private Object value;

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }
}
