package com.obririx.cloud.mqtt;

import android.content.Context;

import com.google.gson.Gson;
import com.obririx.cloud.MyApplication;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.net.Urls;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.wifilock.WifiLockController;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT link for live device messages (lock state, battery, door-open request, door ring). Each
 * message is JSON in the AliMqttMsg shape and goes to WifiLockController.processMqttMsg. Failures
 * are only logged: without a broker the app runs on, without live updates.
 */
public class MqttController {
    /**
     * The topics of each device of the user, on which its properties, events and status arrive:
     * /productKey/deviceName/thing/property, .../thing/event and .../thing/status.
     */
    public static final String TOPIC_FORMAT = "/%s/%s/thing/#";
    private static final int QOS = 1;

    private static MqttController instance;
    private MqttAndroidClient mqttAndroidClient;

    public static MqttController getInstance() {
        if (instance == null) {
            instance = new MqttController();
        }
        return instance;
    }

    private MqttController() {
    }

    /**
     * Starts an asynchronous connect; on success the current device list is subscribed. Calling it
     * again while a client exists does nothing.
     */
    public void init() {
        if (mqttAndroidClient != null) {
            return;
        }
        Context context = MyApplication.getInstance();
        if (context == null) {
            LogUtil.w("MqttController init: no application context");
            return;
        }
        try {
            final String serverUri = Urls.mqttServer();
            mqttAndroidClient = new MqttAndroidClient(context, serverUri, MqttClient.generateClientId());
            mqttAndroidClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    LogUtil.w("MqttController connectionLost: " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    onMessage(topic, message);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            mqttAndroidClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.w("MqttController connected to " + serverUri);
                    subscribeToTopic();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.w("MqttController connect failed: " + exception);
                }
            });
        } catch (Exception e) {
            LogUtil.w("MqttController init failed: " + e);
        }
    }

    /**
     * Subscribes the topic of every device in DeviceController's list. Does nothing until
     * connected; the connect itself subscribes the list as it is then.
     */
    public void subscribeToTopic() {
        try {
            if (mqttAndroidClient == null || !mqttAndroidClient.isConnected()) {
                return;
            }
            for (SmcUserDevice userDevice : DeviceController.getInstance().getAllDevice()) {
                SmcDeviceInfo device = userDevice.getDeviceVO();
                if (device == null || device.getProductVO() == null) {
                    continue;
                }
                String topic = String.format(TOPIC_FORMAT, device.getProductVO().getProductKey(), device.getDeviceName());
                mqttAndroidClient.subscribe(topic, QOS);
            }
        } catch (Exception e) {
            LogUtil.w("MqttController subscribe failed: " + e);
        }
    }

    /**
     * Ends the link; a later init starts a new one.
     */
    public void unregisterResources() {
        if (mqttAndroidClient != null) {
            try {
                if (mqttAndroidClient.isConnected()) {
                    mqttAndroidClient.disconnect();
                }
                mqttAndroidClient.unregisterResources();
            } catch (Exception e) {
                LogUtil.w("MqttController unregisterResources failed: " + e);
            }
            mqttAndroidClient = null;
        }
    }

    private void onMessage(String topic, MqttMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        LogUtil.w("MqttController " + topic + ": " + payload);
        try {
            AliMqttMsg aliMqttMsg = new Gson().fromJson(payload, AliMqttMsg.class);
            WifiLockController.getInstance().processMqttMsg(aliMqttMsg);
        } catch (Exception e) {
            LogUtil.w("MqttController bad message: " + e);
        }
    }
}
