/*
 * Application subclass that sets up process-wide services once per process start.
 * `attachBaseContext` installs MultiDex first. `onCreate` then stores the singleton, creates the
 * notification channel, loads city data, configures the BLE manager and starts cloud push
 * registration. When that registration succeeds, the Huawei vendor push is registered from the
 * callback. A broadcast receiver for close-system-dialogs events is also registered. `onTerminate`
 * asks the MQTT controller to release its resources.
 */
package com.obririx.cloud;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.clj.fastble.BleManager;
import com.obririx.blelock.page.receiver.HomeKeyEventReceiver;
import com.obririx.cloud.mqtt.MqttController;
import com.obririx.cloud.utils.CityUtils;
import com.obririx.cloud.utils.LogUtil;

import org.eclipse.paho.android.service.MqttAndroidClient;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Assigned in `onCreate`, so `getInstance` returns null if called before the application has
     * been created.
     */
    private static MyApplication instance;
    private MqttAndroidClient mqttAndroidClient;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other initialisers so that code reached from them, such as the push
        // success callback, can use `getInstance`.
        instance = this;
        setNotificationChannel();
        CityUtils.getCityInfoFormFile();
        initBleManager();
        initPushService(this);
        // `ACTION_CLOSE_SYSTEM_DIALOGS` is broadcast when system dialogs are dismissed, for
        // example on a home key press. Registering it on the application context keeps the
        // receiver for the whole process lifetime.
        IntentFilter mHomeKeyEvent = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        HomeKeyEventReceiver mHomeWatcher = new HomeKeyEventReceiver();
        registerReceiver(mHomeWatcher, mHomeKeyEvent);
    }

    private void setNotificationChannel() {
        // `NotificationChannel` exists only from API 26 (O). On older versions nothing is created,
        // and notifications use the legacy per-notification settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager messageNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channel id "1" is what notifications must name to land in this channel. Once a
            // channel exists, the system keeps its light and vibration settings even if this runs
            // again.
            NotificationChannel messageNotificationChannel = new NotificationChannel("1", "notification channel", NotificationManager.IMPORTANCE_HIGH);
            messageNotificationChannel.setDescription("notification description");
            messageNotificationChannel.enableLights(true);
            messageNotificationChannel.setLightColor(Color.RED);
            messageNotificationChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds: wait 100, vibrate 200,
            // wait 300, and so on.
            messageNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            messageNotificationManager.createNotificationChannel(messageNotificationChannel);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before `onCreate`, so classes stored in secondary dex files can be loaded by any of
        // the initialisers.
        MultiDex.install(this);
    }

    private void initBleManager() {
        // `init` must run before the configuration chain below, which works on the same singleton.
        BleManager.getInstance().init(this);
        BleManager
                .getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setOperateTimeout(5000);
    }

    private void initMqtt() {
        MqttController.getInstance().init();
    }

    private void initPushService(Context context) {
        // 初始化SDK
        PushServiceFactory.init(context);
        // 获取SDK实例，用于调用SDK其他API
        CloudPushService pushService = PushServiceFactory.getCloudPushService();

        LogUtil.w("pushServicepushService" + pushService.getDeviceId());
        // Registration is asynchronous, and `onCreate` continues without waiting. The outcome
        // arrives only through this callback.
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "init cloudchannel success");
                //手机厂商初始化推送注册
                HuaWeiRegister.register(MyApplication.getInstance());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The platform calls `onTerminate` only in emulated processes, not on real devices, so
        // this cleanup cannot be relied on.
        MqttController.getInstance().unregisterResources();
    }
}
