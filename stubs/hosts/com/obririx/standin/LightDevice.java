package com.obririx.standin;

import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a bedside light (a device, not to be had here), linked to the cloud over MQTT as
 * MqttDevice describes. Properties: LightSwitch (1 on, 0 off), Brightness (1-100),
 * ColorTemperature (2700-6500 K), LightMode (1-4), RGBColor ({"Red","Green","Blue"}); the cloud
 * sets them. It has no services.
 */
public class LightDevice extends MqttDevice {

    public LightDevice(String productKey, String deviceName, int lightSwitch, int brightness, int colorTemperature) throws MqttException {
        super(productKey, deviceName, "Bedside light", "2.0.1", initial(lightSwitch, brightness, colorTemperature));
    }

    private static Map<String, Object> initial(int lightSwitch, int brightness, int colorTemperature) {
        Map<String, Object> properties = new LinkedHashMap<>();
        Map<String, Integer> white = new LinkedHashMap<>();
        white.put("Red", 255);
        white.put("Green", 255);
        white.put("Blue", 255);
        properties.put("LightSwitch", lightSwitch);
        properties.put("Brightness", brightness);
        properties.put("ColorTemperature", colorTemperature);
        properties.put("LightMode", 1);
        properties.put("RGBColor", white);
        return properties;
    }

    @Override
    protected JsonObject service(String name, JsonObject args) {
        return null;
    }
}
