/*
 * Shows one Wi‑Fi lock, passed in through the intent under KEY_DATA, and offers that device's
 * actions. It queries the lock's cloud properties to draw the locked or unlocked icon. onCreate
 * runs initView before initData, because initData fills the title and starts the property query
 * whose callback calls refreshView. A drop-down panel (view_more) holds share, rename, reset,
 * detail and delete, and onClick closes it after most taps. Lock state and battery also arrive
 * later through event-bus subscribers, and door-ring and open-request messages for this exact
 * device lead to remoteOpen, which sends the open command and reports the parsed result in a
 * toast.
 */
package com.obririx.wifilock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.activity.ShareDeviceChoseUserActivity;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.entity.AliRespone;
import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.model.AliPropertyData;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.mqtt.AliMqttMsg;
import com.obririx.cloud.utils.DeviceTools;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.TextUtil;
import com.obririx.cloud.utils.ToastUtil;
import com.obririx.wifilock.WifiLockController;
import com.google.gson.Gson;
import com.smc.cloud.R;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.Subscriber;

public class WifiLockDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which the SmcUserDevice is received here and passed on to the user,
     * record, alarm and detail screens.
     */
    public static final String KEY_DATA = "data";
    private ImageView iv_back;
    private ImageView iv_more;
    private TextView tv_title;
    private TextView tv_battery;
    private ImageView iv_lock_state;
    private TextView tv_lock_tip;
    /**
     * Drop-down panel toggled by iv_more; tapping the background or most other actions hides it
     * again.
     */
    private View view_more;

    /**
     * Device this screen is about; the handlers read its product key, device name, nickname and
     * admin flag, and renameDevice edits its DeviceVO in place.
     */
    private SmcUserDevice mSmcUserDevice;
    /**
     * Last LockState property read by the query, with "0" meaning the locked icon and "1" the
     * unlocked one. The default "0" is what refreshView shows when the response lists no LockState
     * entry. Event-bus updates change the icon but not this field.
     */
    private String LockState = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifilock_activity_device);
        // May be null when the extra is missing; initData then closes the screen before anything
        // dereferences it.
        mSmcUserDevice = (SmcUserDevice) getIntent().getSerializableExtra(KEY_DATA);
        initView();
        initData();
    }

    private void initView() {
        DeviceTools.setLightStatusBar(this, false);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setImageDrawable(getDrawable(R.mipmap.wifiock_iv_back_white));
        iv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setTextColor(Color.parseColor("#ffffff"));
        iv_more = findViewById(R.id.iv_more);
        iv_more.setVisibility(View.VISIBLE);
        iv_more.setImageDrawable(getDrawable(R.mipmap.wifilock_iv_more));
        iv_more.setOnClickListener(this);
        view_more = findViewById(R.id.view_more);

        iv_lock_state = findViewById(R.id.iv_lock_state);
        iv_lock_state.setOnClickListener(this);
        tv_lock_tip = findViewById(R.id.tv_lock_tip);

        findViewById(R.id.bottom_btn_user).setOnClickListener(this);
        findViewById(R.id.bottom_btn_record).setOnClickListener(this);
        findViewById(R.id.bottom_btn_alarm).setOnClickListener(this);

        findViewById(R.id.tv_share_device).setOnClickListener(this);
        findViewById(R.id.tv_rename).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.tv_detail).setOnClickListener(this);
        findViewById(R.id.tv_del).setOnClickListener(this);
        findViewById(R.id.rootview).setOnClickListener(this);
        tv_battery = findViewById(R.id.tv_battery);
    }

    private void initData() {
        if (mSmcUserDevice == null) {
            finish();
            return;
        }
        tv_title.setText(mSmcUserDevice.getDeviceVO().getNickName());
        // Fetches the device's current properties. A failure is ignored, leaving the layout's
        // default icon and button opacity.
        DeviceController.getInstance().smc_QueryDevicePropertyStatus(mSmcUserDevice.getDeviceVO().getProductVO().getProductKey(), mSmcUserDevice.getDeviceVO().getDeviceName(), new NetClient.EntityCallBack<AliRespone>() {
            @Override
            public void onFailure(int errorCode) {

            }

            @Override
            public void onResponse(AliRespone respone) {
                LogUtil.w("++++" + respone.getMessage());
                if (respone.isSuccess()) {
                    if (respone.getInfo().isSuccess()) {
                        // If several entries carry the LockState identifier, the last one wins.
                        for (AliPropertyData data : respone.getInfo().getData().getList()) {
                            if ("LockState".equals(data.getIdentifier())) {
                                LockState = data.getValue();
                            }
                        }
                        // Reached only when both the outer and the inner result succeed, so the
                        // admin dimming of share and rename also waits for this answer.
                        refreshView();
                    }
                }
            }
        });
    }

    private void refreshView() {

        // Posted to the UI thread so it can be called from the network callback, whatever thread
        // that callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any value other than "0" or "1" leaves the icon as it was.
                if ("0".equals(LockState)) {
                    iv_lock_state.setImageDrawable(getDrawable(R.mipmap.wifilock_iv_lock));
                } else if ("1".equals(LockState)) {
                    iv_lock_state.setImageDrawable(getDrawable(R.mipmap.wifilock_iv_unlock));
                }
                // Non-admins see share and rename at half opacity; onClick also ignores those two
                // taps for them.
                if (mSmcUserDevice.getIsAdmin() != 1) {
                    findViewById(R.id.tv_share_device).setAlpha(0.5f);
                    findViewById(R.id.tv_rename).setAlpha(0.5f);
                } else {
                    findViewById(R.id.tv_share_device).setAlpha(1f);
                    findViewById(R.id.tv_rename).setAlpha(1f);
                }
            }
        });

    }

    private void remoteOpen() {
        // The loading dialog is dismissed in both callbacks, before any toast is shown.
        DialogUtil.showLoadingDialog(WifiLockDeviceActivity.this, getString(R.string.wifilock_waiting));
        WifiLockController.getInstance().remoteOpen(mSmcUserDevice.getDeviceVO().getProductVO().getProductKey(), mSmcUserDevice.getDeviceVO().getDeviceName(), new NetClient.EntityCallBack<AliRespone>() {
            @Override
            public void onFailure(int errorCode) {
                DialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onResponse(AliRespone respone) {
                DialogUtil.dismissLoadingDialog();
                // Each broken link in the chain (null or failed response, failed inner result,
                // missing data, empty result) ends in the same failure toast.
                if (respone != null && respone.isSuccess()) {
                    if (respone.getInfo() != null && respone.getInfo().isSuccess()) {
                        if (respone.getInfo().getData() != null) {
                            if (!TextUtils.isEmpty(respone.getInfo().getData().getResult())) {
                                String result = respone.getInfo().getData().getResult();
                                // The result is a JSON object string, and Gson reads untyped
                                // numbers into a Map as Double, hence the cast below. For example,
                                // {"Sucess":1} gives 1.0, which equals 1 and shows the opened
                                // toast, while {"Sucess":0} or a missing key shows the failure
                                // toast.
                                Map r = new Gson().fromJson(result, Map.class);
                                if (r.containsKey("Sucess")) {
                                    if ((Double) r.get("Sucess") == 1) {
                                        DialogUtil.showToastSuc(WifiLockDeviceActivity.this, getString(R.string.wifilock_door_open));
                                    } else {
                                        DialogUtil.showToastFail(WifiLockDeviceActivity.this, getString(R.string.wifilock_door_open_fail));
                                    }
                                } else {
                                    DialogUtil.showToastFail(WifiLockDeviceActivity.this, getString(R.string.wifilock_door_open_fail));
                                }
                            } else {
                                DialogUtil.showToastFail(WifiLockDeviceActivity.this, getString(R.string.wifilock_door_open_fail));
                            }
                        } else {
                            DialogUtil.showToastFail(WifiLockDeviceActivity.this, getString(R.string.wifilock_door_open_fail));
                        }
                    } else {
                        DialogUtil.showToastFail(WifiLockDeviceActivity.this, getString(R.string.wifilock_door_open_fail));
                    }
                } else {
                    DialogUtil.showToastFail(WifiLockDeviceActivity.this, getString(R.string.wifilock_door_open_fail));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Shared by the cases that start another screen; each puts the device under KEY_DATA.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                if (view_more.getVisibility() == View.GONE) {
                    view_more.setVisibility(View.VISIBLE);
                } else {
                    view_more.setVisibility(View.GONE);
                }
                // Returns so the closing step at the end does not undo the toggle just made.
                return;
            // Tapping the icon does not open the door directly. It arms the wait for a door ring
            // with this device, and a ring opens it while the wait lasts.
            case R.id.iv_lock_state:
                waitingDoorRing(mSmcUserDevice);
                break;
            case R.id.bottom_btn_user:
                intent.setClass(WifiLockDeviceActivity.this, WifiLockUserListActivity.class);
                intent.putExtra(KEY_DATA, mSmcUserDevice);
                startActivity(intent);
                break;
            case R.id.bottom_btn_record:
                intent.setClass(WifiLockDeviceActivity.this, WifiLockRecordListActivity.class);
                intent.putExtra(KEY_DATA, mSmcUserDevice);
                startActivity(intent);
                break;
            case R.id.bottom_btn_alarm:
                intent.setClass(WifiLockDeviceActivity.this, WifiLockAlarmListActivity.class);
                intent.putExtra(KEY_DATA, mSmcUserDevice);
                startActivity(intent);
                break;
            case R.id.tv_share_device:
                // A non-admin tap returns early, doing nothing and also skipping the menu closing
                // below.
                if (mSmcUserDevice.getIsAdmin() != 1) {
                    return;
                }
                shareDevice();
                break;
            case R.id.tv_rename:
                if (mSmcUserDevice.getIsAdmin() != 1) {
                    return;
                }
                reNameDevice();
                break;
            case R.id.tv_reset:
                ToastUtil.show(this, getString(R.string.main_no_func));
                break;
            case R.id.tv_detail:
                intent.setClass(WifiLockDeviceActivity.this, WifiLockDeviceDetailActivity.class);
                intent.putExtra(KEY_DATA, mSmcUserDevice);
                startActivity(intent);
                break;
            case R.id.tv_del:
                delDevice();
                break;
            case R.id.rootview:
                if (view_more.getVisibility() != View.GONE) {
                    view_more.setVisibility(View.GONE);
                }
                break;
        }
        // Each case that reaches here closes the menu, so choosing an action also dismisses it.
        if (view_more.getVisibility() != View.GONE) {
            view_more.setVisibility(View.GONE);
        }
    }

    /**
     * The non-admin branch explains in a dialog why sharing is refused; admins go to user
     * selection with the SmcDeviceInfo under "key_device".
     */
    private void shareDevice() {
        if (mSmcUserDevice.getIsAdmin() != 1) {
            DialogUtil.showWeuiSingleBtnDialog(this, getString(R.string.wifilock_share_device_err), getString(R.string.bind_iknow), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(WifiLockDeviceActivity.this);
                }
            });
        } else {
            SmcDeviceInfo deviceInfo = mSmcUserDevice.getDeviceVO();
            Intent intent = new Intent(this, ShareDeviceChoseUserActivity.class);
            intent.putExtra("key_device", deviceInfo);
            startActivity(intent);
        }
    }

    /**
     * Opens an edit dialog prefilled with the nickname. The confirm listener and the text watcher
     * apply the same three rules (not empty, no emoji, at most 20 characters): the watcher uses
     * them to show a tip and enable confirm, and the listener uses them as a final check before
     * renameDevice.
     */
    private void reNameDevice() {
        DialogUtil.showWeuiEditTextDialog(this, getString(R.string.wifilock_device_rename), mSmcUserDevice.getDeviceVO().getNickName(),
                getString(R.string.dialog_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(WifiLockDeviceActivity.this);
                    }
                }, getString(R.string.dialog_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm listener casts its view to EditText, so it depends on the
                        // dialog passing the input field as that view.
                        EditText editText = (EditText) v;
                        if (TextUtils.isEmpty(editText.getText().toString())) {
                            ToastUtil.show(WifiLockDeviceActivity.this, getString(R.string.me_nickname_null));
                            return;
                        } else if (TextUtil.isEmoji(editText.getText().toString())) {
                            ToastUtil.show(WifiLockDeviceActivity.this, getString(R.string.me_no_emoji));
                            return;
                        } else if (editText.getText().toString().length() > 20) {
                            ToastUtil.show(WifiLockDeviceActivity.this, getString(R.string.me_nickname_limit));
                            return;
                        } else {
                            DialogUtil.dismissDialog(WifiLockDeviceActivity.this);
                            renameDevice(editText.getText().toString());
                        }
                    }
                }, new DialogUtil.DialogEditTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (TextUtils.isEmpty(s.toString())) {
                            setTips(getString(R.string.me_nickname_null));
                            setClickEnable(false);
                        } else if (TextUtil.isEmoji(s.toString())) {
                            setTips(getString(R.string.me_no_emoji));
                            setClickEnable(false);
                        } else if (s.toString().length() > 20) {
                            setTips(getString(R.string.me_nickname_limit));
                            setClickEnable(false);
                        } else {
                            // Clears the tip and enables confirm only when all three checks pass.
                            setTips("");
                            setClickEnable(true);
                        }
                    }

                });

    }

    /**
     * Asks for confirmation; only the confirm button unbinds, after closing the dialog.
     */
    private void delDevice() {
        DialogUtil.showWeuiDoubleBtnDialog(this, getString(R.string.title_tips), getString(R.string.home_del_tips),
                getString(R.string.dialog_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(WifiLockDeviceActivity.this);
                    }
                }, getString(R.string.dialog_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(WifiLockDeviceActivity.this);
                        unbindDevice(mSmcUserDevice);
                    }
                });
    }

    private void unbindDevice(SmcUserDevice smcDeviceInfo) {
        // Unbinds by the user-device record's id, not by device name.
        DeviceController.getInstance().smc_unbindUserDevice(smcDeviceInfo.getId(), new NetClient.EntityCallBack<BaseRespone<String>>() {
            @Override
            public void onFailure(int errorCode) {
                LogUtil.w("onFailure" + errorCode);
                DialogUtil.showToastFail(WifiLockDeviceActivity.this, getString(R.string.wifilock_unbind_fail));
            }

            @Override
            public void onResponse(BaseRespone<String> respone) {
                // Status 0 means success, and the screen then finishes because the device is no
                // longer bound; any other status shows the failure toast.
                if (respone.getStatus() == 0) {
                    DialogUtil.showToastSuc(WifiLockDeviceActivity.this, getString(R.string.wifilock_unbind_suc));
                    finish();
                } else {
                    DialogUtil.showToastFail(WifiLockDeviceActivity.this, getString(R.string.wifilock_unbind_fail));
                }
            }
        });
    }

    private void renameDevice(String newName) {
        DialogUtil.showLoadingDialog(WifiLockDeviceActivity.this, getString(R.string.please_wait));
        SmcDeviceInfo smcDeviceInfo = mSmcUserDevice.getDeviceVO();
        // Kept so the nickname written in place below can be restored.
        final String oldName = smcDeviceInfo.getNickName();
        // The new name goes into the device object before the request, because that object is what
        // gets saved. Both failure paths put oldName back, so the title and later intents keep the
        // old name.
        smcDeviceInfo.setNickName(newName);
        DeviceController.getInstance().smc_SaveSmcDeviceInfo(smcDeviceInfo, new NetClient.EntityCallBack<BaseRespone<SmcDeviceInfo>>() {
            @Override
            public void onFailure(int errorCode) {
                // No toast here: a transport failure only rolls back and closes the loading
                // dialog.
                mSmcUserDevice.getDeviceVO().setNickName(oldName);
                DialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onResponse(BaseRespone<SmcDeviceInfo> respone) {
                DialogUtil.dismissLoadingDialog();
                if (respone.getStatus() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The title reads the object that already holds the new name.
                            tv_title.setText(mSmcUserDevice.getDeviceVO().getNickName());
                        }
                    });
                    DialogUtil.showToastSuc(WifiLockDeviceActivity.this, getString(R.string.wifilock_rename_suc));
                } else {
                    mSmcUserDevice.getDeviceVO().setNickName(oldName);
                    DialogUtil.showToastFail(WifiLockDeviceActivity.this, getString(R.string.wifilock_rename_fail));
                }
            }
        });
    }

    /**
     * Event-bus handler for lock state. Messages for other device names are ignored, and only the
     * first character of value counts, so "1" and "10" both give the unlocked icon.
     */
    @Subscriber(tag = "tag_LockState")
    public void onLockStateChange(HashMap<String, Object> params) {
        String deviceName = (String) params.get("deviceName");
        if (mSmcUserDevice.getDeviceVO().getDeviceName().equals(deviceName)) {
            String lockState = (String) params.get("value");
            if ("0".equals(lockState.substring(0, 1))) {
                iv_lock_state.setImageDrawable(getDrawable(R.mipmap.wifilock_iv_lock));
            } else if ("1".equals(lockState.substring(0, 1))) {
                iv_lock_state.setImageDrawable(getDrawable(R.mipmap.wifilock_iv_unlock));
            }
        }
    }

    @Subscriber(tag = "tag_BatteryPercentage")
    public void onBatteryChange(Double data) {
        // Not filtered by device, so any battery event updates this screen. intValue truncates;
        // for example, 87.6 shows as 87%.
        tv_battery.setText(data.intValue()+"%");
    }

    /**
     * Open requests are dropped unless both device name and product key match this device.
     * Confirming in the dialog closes it and calls remoteOpen.
     */
    @Override
    public void onOpenDoorReq(AliMqttMsg aliMqttMsg) {
        if (!mSmcUserDevice.getDeviceVO().getDeviceName().equals(aliMqttMsg.getDeviceName())) {
            return;
        }
        if (!mSmcUserDevice.getDeviceVO().getProductVO().getProductKey().equals(aliMqttMsg.getProductKey())) {
            return;
        }
        DialogUtil.showOpenDoorRequestDialog(WifiLockDeviceActivity.this, mSmcUserDevice.getDeviceVO().getNickName(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dissmissWifilockDialog(WifiLockDeviceActivity.this);
                remoteOpen();
            }
        });
    }

    /**
     * A matching ring opens the door only while WifiLockController reports the waiting flag;
     * otherwise it is ignored. Both device name and product key must match.
     */
    @Override
    public void onDoorRing(AliMqttMsg aliMqttMsg) {
        if (!mSmcUserDevice.getDeviceVO().getDeviceName().equals(aliMqttMsg.getDeviceName())) {
            return;
        }
        if (!mSmcUserDevice.getDeviceVO().getProductVO().getProductKey().equals(aliMqttMsg.getProductKey())) {
            return;
        }
        if (WifiLockController.getInstance().isIsWaitingDoorRing()) {
            DialogUtil.dissmissWifilockDialog(WifiLockDeviceActivity.this);
            remoteOpen();
        }
    }
}
