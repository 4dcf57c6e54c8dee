/*
 * Collects a new admin password twice, checks its length against a range read from the device
 * config, and sends it to the lock over BLE. The lock's answer arrives as a BLE notify event:
 * errors are shown as toasts, and success sets isSetSuccess. When the launching intent asked for a
 * reset, a successful set first resets the device's server data and binds the current user as
 * admin, and moves on only if both steps succeed. toNextActivity then either opens the lock main
 * screen or posts a device-detail event, depending on wakeUpType.
 */
package com.obririx.blelock.page.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obririx.blelock.util.BLEModel;
import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;
import com.smc.cloud.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 添加管理员密码的界面
 */

public class SetAdminPasswordActivity extends BaseBLELockActivity implements View.OnClickListener {

    private EditText input1Ed;
    private EditText input2Ed;
    private TextView submitTv;

    private String password;

    /**
     * 设置成功后是否需要重置数据并重新绑定设备
     */
    private boolean hasToReset = false;
    /**
     * 密码是否为空
     */
    private boolean isPasswordEmpty = false;
    /**
     * 唤醒方式
     */
    private int wakeUpType = 0;
    /**
     * 是否设置管理员密码成功
     */
    private boolean isSetSuccess = false;
    /**
     * 密码位数范围
     */
    private int passwordRangeMin = 4;
    /**
     * Together with passwordRangeMin, this is an inclusive length range; 4 to 16 stays in force
     * when the device config cannot be decoded.
     */
    private int passwordRangeMax = 16;


    /**
     * The extras written here are read back in initData, with defaults of false, false and 0 when
     * absent.
     */
    public static Intent initIntent(Context context, boolean hasToReset, boolean isPasswordEmpty, int wakeUpType) {
        Intent intent = new Intent(context, SetAdminPasswordActivity.class);
        intent.putExtra("hasToReset", hasToReset);
        intent.putExtra("isPasswordEmpty", isPasswordEmpty);
        intent.putExtra("wakeUpType", wakeUpType);
        return intent;
    }

    @Override
    protected void findViews() {
        super.findViews();
        input1Ed = findViewById(R.id.edit_text_input_text_1);
        input2Ed = findViewById(R.id.edit_text_input_text_2);
        submitTv = findViewById(R.id.tv_submit);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.blelock_activity_set_admin_password;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_add_admin_password));
        submitTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        hasToReset = getIntent().getBooleanExtra("hasToReset", false);
        isPasswordEmpty = getIntent().getBooleanExtra("isPasswordEmpty", false);
        wakeUpType = getIntent().getIntExtra("wakeUpType", 0);
        // Bytes 8 and 9 of the decoded device config replace the minimum and maximum length; a
        // null decode keeps the defaults.
        byte[] ad = BLEModel.hexToAd(BLEUtil.DEVICE_CONFIG);
        if (ad != null) {
            passwordRangeMin = ad[8];
            passwordRangeMax = ad[9];
        }
    }


    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                String property = input1Ed.getText().toString();
                if (TextUtils.isEmpty(property)) {
                    ToastUtil.show(this, getString(R.string.blelock_input_new_password_empty));
                    return;
                }
                // Both bounds are inclusive. With 4 to 16, a 3-character password is rejected,
                // while 4 and 16 characters pass. The message is filled with the current minimum
                // and maximum.
                if ((property.length() < passwordRangeMin) || (property.length() > passwordRangeMax)) {
                    ToastUtil.show(this, String.format(getString(R.string.blelock_password_range), String.valueOf(passwordRangeMin), String.valueOf(passwordRangeMax)));
                    return;
                }
                String confirmPassword = input2Ed.getText().toString();
                if (TextUtils.isEmpty(confirmPassword)) {
                    ToastUtil.show(this, getString(R.string.blelock_input_confirm_new_password_empty));
                    return;
                }
                // The checks run in order (empty, length range, empty confirmation, mismatch), and
                // only the first failure is shown.
                if (!property.equals(confirmPassword)) {
                    ToastUtil.show(this, getString(R.string.blelock_two_new_password_different));
                    return;
                }
                password = property;
                // This only sends the request; success or failure is reported later through
                // getBleNotify.
                BLEModel.setAdminPassword(password, 0);
                break;
        }
    }

    @Subscriber(tag = "EVENT_BUS_TAG_BLE_NOTIFY")
    private void getBleNotify(byte[] adArray) {
        byte[] data = BLEModel.bleDataProcess(adArray);
        LogUtil.w("setAdmin:" + Arrays.toString(data));
        // Only replies with byte 0 equal to 0x27 are handled. If byte 1 is 0x00, byte 2 equal to
        // 0x01 shows the storage-full toast and any other value shows the length toast. Byte 1
        // equal to 0x02 shows the duplicate-password toast. Any other byte 1 value is treated as
        // success.
        if (data[0] == (byte) 0x27) {
            if (data[1] == (byte) 0x00) {
                if (data[2] == 0x01) {
                    ToastUtil.show(SetAdminPasswordActivity.this, getString(R.string.blelock_storage_space_full));
                } else {
                    ToastUtil.show(SetAdminPasswordActivity.this, getString(R.string.blelock_not_match_password_length));
                }
            } else if (data[1] == (byte) 0x02) {
                ToastUtil.show(SetAdminPasswordActivity.this, getString(R.string.blelock_repeat_password));
            } else {
                isSetSuccess = true;
                if (hasToReset) {
                    // Server data is reset first, then the current user is bound as admin. The
                    // next screen opens only when the bind returns status 0. A reset failure is
                    // logged, shown to the user and stops the flow here.
                    BLENetController.resetData(BLEUtil.DEVICE_USER_ID, new NetClient.MyCallBack() {
                        @Override public void onFailure(int error) {
                            LogUtil.w("resetData  onFailure:" + error);
                            DialogUtil.showToastFail(SetAdminPasswordActivity.this, getString(R.string.blelock_bind_device_fail));
                        }

                        @Override public void onResponse(String jsonString) {
                            LogUtil.w("resetData  onResponse:" + jsonString);
                            // A null user id is sent as an empty string.
                            String userId = UserController.getInstance().getmUserInfo().getId() == null ? "" : UserController.getInstance().getmUserInfo().getId();
                            BLENetController.addUserDeviceForAdmin(BLEUtil.DEVICE_USER_ID, userId, BLEUtil.DEVICE_USER_ID, "nxpAdmin", new NetClient.MyCallBack() {
                                @Override public void onFailure(int i) {
                                    DialogUtil.showToastFail(SetAdminPasswordActivity.this, getString(R.string.blelock_bind_device_fail));
                                }

                                @Override public void onResponse(String s) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        // Only status 0 continues to the next screen; any other
                                        // status or unparsable JSON shows the bind-failure toast.
                                        if (jsonObject.getInt("status") == 0) {
                                            toNextActivity();
                                        } else {
                                            DialogUtil.showToastFail(SetAdminPasswordActivity.this, getString(R.string.blelock_bind_device_fail));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        DialogUtil.showToastFail(SetAdminPasswordActivity.this, getString(R.string.blelock_bind_device_fail));
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Without a reset, a successful set goes straight on.
                    toNextActivity();
                }
            }
        }
    }

    private void toNextActivity() {
        // wakeUpType 0 opens the lock main screen for DEVICE_KEY_ID. Any other value posts the
        // device-detail tag to existing subscribers instead. Both paths close this screen.
        if (wakeUpType == 0) {
            startActivity(BLELockMainActivity.initIntent(SetAdminPasswordActivity.this, BLEUtil.DEVICE_KEY_ID));
            finish();
        } else {
            EventBus.getDefault().post("", "EVENT_BUS_TAG_GET_DEVICE_DETAIL");
            finish();
        }
    }

    /**
     * Losing the BLE connection closes this screen.
     */
    @Subscriber(tag = "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnect) {
        if (!isConnect) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is dropped only if no password was set; after a success it is left open.
        if (!isSetSuccess) {
            BLEUtil.disConnect();
        }
    }

}
