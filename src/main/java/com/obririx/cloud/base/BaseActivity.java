/*
 * Base screen for the app that makes itself full-screen with a light status bar and stays
 * subscribed to the simple EventBus from creation to destruction, turning tagged events into
 * dialogs and toasts. An expired token offers a login button that opens the login screen, network
 * failures show a toast, and error codes show a dismissable message. For Wi-Fi locks, an open-door
 * request event finds the matching device and, once the user confirms, sends a remote open through
 * WifiLockController. waitingDoorRing arms the same controller so that a later door-ring event
 * triggers that remote open, and remoteOpen reports success only when the nested response carries
 * a result whose "Sucess" value is 1.
 */
package com.obririx.cloud.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.obririx.cloud.R;
import com.obririx.cloud.activity.LoginActivity;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.entity.AliRespone;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.mqtt.AliMqttMsg;
import com.obririx.cloud.utils.DeviceTools;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.ErrorCodeUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.wifilock.WifiLockController;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BaseActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceTools.setFullScreen(this);
        DeviceTools.setLightStatusBar(this, true);
        // Paired with the unregister in onDestroy, so every subclass instance receives the tagged
        // events below for as long as it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The tag must match the string the poster uses exactly; the message payload is not read.
     */
    @Subscriber(tag = "TAG_TOKEN_EXPIRATION")
    public void onTokenExpiration(String msg) {
        showTokenExpiration();
    }

    private void showTokenExpiration() {
        DialogUtil.showWeuiSingleBtnDialog(BaseActivity.this, getString(R.string.home_token_expired), getString(R.string.home_login), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.dismissDialog(BaseActivity.this);
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, LoginActivity.class);
                startActivity(intent);
                // Closing this screen after starting login means Back from the login screen does
                // not return to the expired session.
                finish();
            }
        });
    }

    @Subscriber(tag = "TAG_NET_WORK_FAIL")
    public void onNetWorkFail(String msg) {
        DialogUtil.showToastFail(BaseActivity.this, getString(R.string.net_work_fail));
    }

    @Subscriber(tag = "TAG_ERROR_CODE")
    public void onErrorCode(int code) {
        String codeMsg = ErrorCodeUtil.getErrCodeMsg(this, code);
        // Codes that ErrorCodeUtil maps to no text, whether null or empty, are dropped silently,
        // with no dialog.
        if (TextUtils.isEmpty(codeMsg)) {
            return;
        }
        DialogUtil.showWeuiSingleBtnDialog(BaseActivity.this, codeMsg, getString(R.string.bind_iknow), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.dismissDialog(BaseActivity.this);
            }
        });
    }

    @Subscriber(tag = "tab_openDoorReq")
    public void onOpenDoorReq(final AliMqttMsg mqttMsg) {
        //查找这个门锁
        final SmcUserDevice device;
        // Only non-BLE devices are compared, and a device matches when both its device name and
        // its product key equal those in the MQTT message; the first match ends the search.
        List<SmcUserDevice> smcUserDevices = DeviceController.getInstance().getAllDevice();
        SmcUserDevice temp = null;
        for (SmcUserDevice smcUserDevice : smcUserDevices) {
            if (!smcUserDevice.getDeviceVO().isBleDevice()) {
                SmcDeviceInfo smcDeviceInfo = smcUserDevice.getDeviceVO();

                if (smcDeviceInfo.getDeviceName().equals(mqttMsg.getDeviceName()) && smcDeviceInfo.getProductVO().getProductKey().equals(mqttMsg.getProductKey())) {
                    temp = smcUserDevice;
                    break;
                }
            }
        }
        // Copied into a final local so that the anonymous click listener below can capture it.
        device = temp;

        // When no device matches, the request is ignored and no dialog appears.
        if (device != null) {
            DialogUtil.showOpenDoorRequestDialog(BaseActivity.this, device.getDeviceVO().getNickName(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The waiting dialog stays up until remoteOpen's callback shows the open
                    // result.
                    DialogUtil.showWifilockWaitingDialog(BaseActivity.this, device.getDeviceVO().getNickName());
                    remoteOpen(device);
                }
            });

        }

    }

    @Subscriber(tag = "tab_door_ring")
    public void onDoorRing(AliMqttMsg mqttMsg) {
        // Acts only while waitingDoorRing has set the waiting flag, and opens the device that was
        // stored in the controller at that time.
        if (WifiLockController.getInstance().isIsWaitingDoorRing()) {
            remoteOpen(WifiLockController.getInstance().getmSmcUserDevice());
        }
    }

    /**
     * Shows a waiting dialog and arms the controller; if no ring arrives before the controller's
     * timeout, the listener replaces the waiting dialog with a timeout notice.
     */
    protected void waitingDoorRing(final SmcUserDevice device) {
        DialogUtil.showWifilockWaitingDialog(BaseActivity.this, device.getDeviceVO().getNickName());
        WifiLockController.getInstance().setIsWaitingDoorRing(true, new WifiLockController.TimeOutListerer() {
            @Override
            public void onTimeOut() {
                DialogUtil.dissmissWifilockDialog(BaseActivity.this);
                DialogUtil.showWeuiSingleBtnDialog(BaseActivity.this, getString(R.string.wifilock_time_out), getString(R.string.bind_iknow), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog(BaseActivity.this);
                    }
                });
            }
        });
        // The device is stored after the flag is set; onDoorRing reads it back through
        // getmSmcUserDevice.
        WifiLockController.getInstance().setmSmcUserDevice(device);
    }

    /**
     * Every failure path, whether a transport failure, an unsuccessful outer or inner status,
     * missing data or an empty result, ends with the same failure dialog, so the user always gets
     * an outcome.
     */
    private void remoteOpen(final SmcUserDevice mSmcUserDevice) {

        WifiLockController.getInstance().remoteOpen(mSmcUserDevice.getDeviceVO().getProductVO().getProductKey(), mSmcUserDevice.getDeviceVO().getDeviceName(), new NetClient.EntityCallBack<AliRespone>() {
            @Override
            public void onFailure(int statusCode) {
                DialogUtil.showWifilockOpenResult(BaseActivity.this, mSmcUserDevice.getDeviceVO().getNickName(), false);
            }

            @Override
            public void onResponse(AliRespone response) {
                if (response == null || !response.isSuccess()) {
                    DialogUtil.showWifilockOpenResult(BaseActivity.this, mSmcUserDevice.getDeviceVO().getNickName(), false);
                    return;
                }

                if (response.getInfo() == null || !response.getInfo().isSuccess()) {
                    DialogUtil.showWifilockOpenResult(BaseActivity.this, mSmcUserDevice.getDeviceVO().getNickName(), false);
                    return;
                }

                if (response.getInfo().getData() == null) {
                    DialogUtil.showWifilockOpenResult(BaseActivity.this, mSmcUserDevice.getDeviceVO().getNickName(), false);
                    return;
                }
                if (TextUtils.isEmpty(response.getInfo().getData().getResult())) {
                    DialogUtil.showWifilockOpenResult(BaseActivity.this, mSmcUserDevice.getDeviceVO().getNickName(), false);
                    return;
                }
                String result = response.getInfo().getData().getResult();
                // Gson reads JSON numbers in an untyped Map as Double, which is why the value is
                // cast to double; for example, {"Sucess":1} gives 1.0, which counts as success,
                // while {"Sucess":0} or a result without that key counts as failure.
                Map map = new Gson().fromJson(result, Map.class);
                if (map.containsKey("Sucess")) {
                    double code = (double) map.get("Sucess");
                    if (code == 1) {
                        DialogUtil.showWifilockOpenResult(BaseActivity.this, mSmcUserDevice.getDeviceVO().getNickName(), true);
                    } else {
                        DialogUtil.showWifilockOpenResult(BaseActivity.this, mSmcUserDevice.getDeviceVO().getNickName(), false);
                    }
                } else {
                    DialogUtil.showWifilockOpenResult(BaseActivity.this, mSmcUserDevice.getDeviceVO().getNickName(), false);
                }

            }
        });
    }

}
