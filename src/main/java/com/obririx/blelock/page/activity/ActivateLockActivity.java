/*
 * A password-entry screen for a connected lock whose submit action depends on a wakeUpType passed
 * in the Intent. The screen either sends the password to the lock, returns it to the caller, or
 * asks the lock to check it as the admin password. Replies arrive as EventBus notify events and
 * are routed by their first byte to one of three parsers. A successful admin check records the
 * returned id, binds the device to the current user on the server, then opens the next screen
 * chosen by wakeUpType. Unless that handoff happens, onDestroy disconnects Bluetooth, and for type
 * 0 it also clears the stored device identifiers.
 */
package com.obririx.blelock.page.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obririx.blelock.page.activity.manager.MemberManagerActivity;
import com.obririx.blelock.util.BLEModel;
import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;
import com.smc.cloud.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ActivateLockActivity extends BaseBLELockActivity implements View.OnClickListener {
    private EditText inputPasswordEdit;

    private TextView submitTv, hintTv;

    /**
     * Read from the "wakeUpType" extra in initData, defaulting to 0. It selects both the submit
     * action in onClick and the destination in toNextActivity.
     */
    private int wakeUpType = 0;

    /**
     * Defaults of 4 and 16 stay in effect when DEVICE_CONFIG is null or 20 characters or shorter.
     */
    private int passwordRangeMin = 4;
    private int passwordRangeMax = 16;
    /**
     * 判断页面销毁的时候是不是需要断开蓝牙连接
     */
    private boolean hasToDisConnect = true;

    /**
     * Callers should build the Intent here so that the extra key matches the one initData reads.
     */
    public static Intent initIntent(Context context, int wakeupType) {
        Intent intent = new Intent(context, ActivateLockActivity.class);
        intent.putExtra("wakeUpType", wakeupType);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.blelock_activity_activate_lock;
    }

    @Override
    protected void findViews() {
        super.findViews();
        inputPasswordEdit = findViewById(R.id.edit_input_password);
        submitTv = findViewById(R.id.tv_submit);
        hintTv = findViewById(R.id.tv_input_password_hint);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_activate_lock));
        submitTv.setOnClickListener(this);

        inputPasswordEdit.setFocusable(true);
        inputPasswordEdit.setFocusableInTouchMode(true);
        // Restricts the keyboard to digits, so only numeric passwords can be typed.
        inputPasswordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputPasswordEdit.requestFocus();
        // The keyboard request is posted 300 ms later instead of made at once, so it runs after
        // setup has finished and the field holds focus.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        InputMethodManager inputManager =
                                (InputMethodManager) inputPasswordEdit.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(inputPasswordEdit, 0);
                    }
                },
                300);
    }

    @Override
    protected void initData() {
        super.initData();
        wakeUpType = getIntent().getIntExtra("wakeUpType", 0);

        // The config must be longer than 20 characters because substring(16, 20) needs index 20 to
        // exist. A config of exactly 20 characters keeps the default range.
        if(BLEUtil.DEVICE_CONFIG!=null&& BLEUtil.DEVICE_CONFIG.length()>20)
        {
            // Characters 16–19 are passed to hexToAd. Byte 0 of the result becomes the minimum
            // length and byte 1 the maximum, both as signed bytes.
            byte[] passwordRange = BLEModel.hexToAd(BLEUtil.DEVICE_CONFIG.substring(16, 20));
            passwordRangeMin = passwordRange[0];
            passwordRangeMax = passwordRange[1];
        }
        LogUtil.w("passwordRangeMin:"+passwordRangeMin+",passwordRangeMax:"+passwordRangeMax);
        // Type 6 turns the screen into a confirmation step that asks for the manager password
        // before creating a share key.
        if (wakeUpType == 6) {
            setTitleText(getString(R.string.blelock_create_temp_share_key));
            submitTv.setText(R.string.blelock_sure_to_add);
            hintTv.setText(R.string.blelock_input_manager_password);
        }
        else if (wakeUpType==4||wakeUpType==8) {
            hintTv.setText(R.string.blelock_input_manager_password);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                String password = inputPasswordEdit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(this, getString(R.string.blelock_password_empty));
                    return;
                }
                // With the default range, "123" is rejected and "1234" through a 16-digit entry
                // are accepted. The toast shows the current bounds.
                if (password.length() < passwordRangeMin||password.length() > passwordRangeMax) {
                    ToastUtil.show(this, String.format(getString(R.string.blelock_password_range),String.valueOf(passwordRangeMin),String.valueOf(passwordRangeMax)));

                    return;
                }
                if(wakeUpType==4)
                {
                    BLEModel.openLockByAdminBluetooth(password);
                    return;
                }
                else if (wakeUpType == 6) {
                    Intent intent = new Intent();
                    intent.putExtra("password", password);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                else if(wakeUpType==8)
                {
                    BLEModel.resetData(password);
                    return;
                }
                // Any type other than 4, 6 or 8 lands here. The lock's reply arrives later in
                // getBleNotify under code 59.
                BLEModel.checkAdminPassword(password, password.length());
                break;
        }
    }

    private void parseOpenLockResult(byte[] data) {
        // A value of 1 at index 1 counts as success. Any other value shows the failure toast.
        if (data[1] == 1) {
            DialogUtil.showWeuiSingleBtnDialog(this, getString(R.string.blelock_open_lock_success),
                    getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(ActivateLockActivity.this);
                        }
                    });

        } else {
            ToastUtil.show(this, getString(R.string.blelock_open_lock_fail));
        }
    }

    /**
     * A value of 255 at index 1 means the check failed. Any other value is kept as the admin
     * password id, in memory only.
     */
    private void parseCheckPasswordResult(byte[] data) {
        if ((data[1] & 0xFF) != 255) {
            BLEModel.adminPasswordId = data[1] & 0xFF;
            //管理员密码ID直接存在内存里
            String adminId = UserController.getInstance().getmUserInfo().getId() == null ? "" : UserController.getInstance().getmUserInfo().getId();
            BLENetController.addUserDeviceForAdmin(BLEUtil.DEVICE_USER_ID,adminId, BLEUtil.DEVICE_USER_ID, "nxpAdmin", new NetClient.MyCallBack() {
                @Override
                public void onFailure(int code) {
                    DialogUtil.showToastFail(ActivateLockActivity.this,getString(R.string.blelock_bind_device_fail));
                }

                @Override
                public void onResponse(String json) {
                    try {
                        // Only status 0 moves on. Any other status, a network failure or
                        // unparsable JSON all show the bind-failure toast and leave the screen
                        // open.
                        if (new JSONObject(json).getInt("status") == 0) {
                            toNextActivity();
                        } else {
                            DialogUtil.showToastFail(ActivateLockActivity.this,getString(R.string.blelock_bind_device_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.showToastFail(ActivateLockActivity.this,getString(R.string.blelock_bind_device_fail));
                    }
                }
            });

            return;
        }
        ToastUtil.show(this, getString(R.string.blelock_password_error));
    }
    private void parseResetDataResult(byte[] data)
    {
        // Nothing happens unless index 1 is 1. If the server call fails, only a log line is
        // written, so the connection and the key id and config stay as they were.
        if (data[1] == 1) {
            //重置用户ID
            BLENetController.resetData(BLEUtil.DEVICE_USER_ID, new NetClient.MyCallBack() {
                @Override
                public void onFailure(int code) {
                    LogUtil.w("resetData  onFailure:"+code);
                }

                @Override
                public void onResponse(String json) {
                    LogUtil.w("resetData  onResponse:"+json);
                    //断开蓝牙连接
                    BLEUtil.disConnect();
                    // The key id and config are cleared only after the server responds, whatever
                    // the response contains.
                    BLEUtil.DEVICE_KEY_ID = "";
                    BLEUtil.DEVICE_CONFIG = "";
                    EventBus.getDefault().post("", "EVENT_BUS_TAG_RESET_DATA");
                }
            });
        }
    }
    /**
     * Types 0 to 3 open their screen and type 5 only sets RESULT_OK. Any other value just closes
     * this screen after the event is posted.
     */
    private void toNextActivity() {
        switch (wakeUpType) {
            case 0:
                startActivity(BLELockMainActivity.initIntent(this, BLEUtil.DEVICE_KEY_ID));
                break;
            case 1:
                startActivity(BLELockSettingActivity.class);
                break;
            case 2:
                startActivity(MemberManagerActivity.class);
                break;
            case 3:
                startActivity(OpenRecordActivity.class);
                break;
            case 5:
                setResult(RESULT_OK);
                break;
            default:
                break;

        }
        // Cleared before finish so that onDestroy keeps the Bluetooth link for the screen that
        // follows.
        hasToDisConnect = false;
        EventBus.getDefault().post(wakeUpType, "EVENT_BUS_TAG_ACTIVATE_BLE_LOCK_SUCCESS");
        finish();
    }

    //监听蓝牙返回
    @Subscriber(tag = "EVENT_BUS_TAG_BLE_NOTIFY")
    private void getBleNotify(byte[] data) {
        // Each notify payload passes through bleDataProcess first. Byte 0 of the result picks the
        // parser, and unknown codes are ignored.
        byte[] modified = BLEModel.bleDataProcess(data);
        switch (modified[0]) {
            case 59:
                parseCheckPasswordResult(modified);
                break;
            case 37:  //开锁
                parseOpenLockResult(modified);
                break;
            case 68:
                parseResetDataResult(modified);
                break;
            default:
                break;
        }
    }

    //监听蓝牙断开连接
    @Subscriber(tag = "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean state) {
        // Closing here leaves hasToDisConnect true unless it was already cleared, so onDestroy
        // still calls disConnect.
        if (!state) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // True unless toNextActivity ran, so backing out or failing always drops the connection.
        if (hasToDisConnect) {
            BLEUtil.disConnect();
            // Only type 0 also wipes the stored device ids and config. Other types keep them for
            // the screens that launched this one.
            if (wakeUpType == 0) {
                BLEUtil.DEVICE_CID = "";
                BLEUtil.DEVICE_DID = "";
                BLEUtil.DEVICE_KEY_ID = "";
                BLEUtil.DEVICE_CONFIG = "";
            }
        }
    }


}
