/*
 * Login screen where the user signs in with a phone number or email plus a one-time code.
 * `sendVerifyCode` validates the account and disables the get-code button. It then starts a
 * 60-second countdown on a `Timer` and asks `LoginController` to send the code by SMS or email.
 * `login` repeats the account checks, shows a loading dialog and calls `smcLogin`; a status of 0
 * posts "TAG_LOGIN_TO_MAIN" and closes the screen. The back arrow and the system back key both
 * return to `LoginActivity`, and `onDestroy` stops any running countdown.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.LoginController;
import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.TextUtil;
import com.obririx.cloud.utils.ToastUtil;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;

public class CodeLoginAvtivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_text_account;
    private EditText edit_text_code;

    private TextView tv_getcode;
    /**
     * Seconds left in the countdown. It is reset to 60 when a task is built and lowered by one on
     * each tick.
     */
    private int time = 60;
    /**
     * A new `Timer` is made for each send because a cancelled `Timer` cannot schedule again. It is
     * cancelled when the countdown ends or the screen is destroyed.
     */
    private Timer timer;
    /**
     * Null means no countdown is running. `newTask` builds a task only when it is null, and
     * `cancelTask` sets it back.
     */
    private TimerTask task = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_code);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        edit_text_account = findViewById(R.id.edit_text_account);
        edit_text_code = findViewById(R.id.edit_text_code);
        tv_getcode = findViewById(R.id.tv_getcode);
        tv_getcode.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.layout_license_privacy).setOnClickListener(this);
    }

    /**
     * The timer thread only posts to the UI thread, where `time` and the button text change. With
     * `time` at 60, the first tick shows "59s" and the sixtieth shows "0s`; that tick then calls
     * `cancelTask`, which restores the button.
     */
    private void newTask() {
        if (task == null) {
            time = 60;
            task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time--;
                            tv_getcode.setText(time + "s");
                            if (time <= 0) {
                                cancelTask();
                            }
                        }
                    });

                }
            };
        }
    }

    /**
     * Clearing `task` lets the next `newTask` build a fresh task. Re-enabling the button is the
     * only way it becomes clickable again after a send.
     */
    private void cancelTask() {

        if (timer != null) {
            timer.cancel();
        }
        task = null;
        tv_getcode.setText(getString(R.string.register_get_code));
        tv_getcode.setEnabled(true);
    }

    // 发送验证码
    private void sendVerifyCode() {
        String account = edit_text_account.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.login_tip_account_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // An account containing "@" must pass the email check; anything else is treated as a phone
        // number. A phone number must be 11 characters starting with "1", so "13800000000" passes
        // and "23800000000" or "1380000000" are rejected.
        if (account.contains("@")) {
            if (!TextUtil.isEmail(account)) {
                Toast.makeText(this, getString(R.string.login_tip_email_wrong), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (account.length() != 11 || !account.startsWith("1")) {
                Toast.makeText(this, getString(R.string.login_tip_phone_wrong), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The button is disabled before the request goes out, so repeated taps cannot start a
        // second countdown or a second send.
        tv_getcode.setEnabled(false);
        timer = new Timer();
        newTask();
        // Delay 0 and period 1000 ms give the first tick at once and one tick per second after
        // that. The countdown runs whatever the outcome of the send request.
        timer.schedule(task, 0, 1000);
        // Re-checks the already-validated account to choose the channel: SMS for phone numbers,
        // email otherwise.
        if (!TextUtil.isEmail(account)) {
            LoginController.getInstance().smcSendSMSCode(LoginController.CODE_TYPE_LOGIN, account, new NetClient.EntityCallBack<BaseRespone<String>>() {
                @Override
                public void onFailure(int code) {
                    ToastUtil.show(CodeLoginAvtivity.this, getString(R.string.register_send_code_err));
                }

                @Override
                public void onResponse(BaseRespone<String> entity) {
                    if (entity == null) {
                        return;
                    }
                    // Only status 0 produces a success toast; any other status, or a null entity,
                    // shows nothing.
                    if (entity.getStatus() == 0) {
                        ToastUtil.show(CodeLoginAvtivity.this, getString(R.string.register_send_code_success));
                    }
                }
            });
        } else {
            LoginController.getInstance().smcSendEmailCode(LoginController.CODE_TYPE_LOGIN, account, new NetClient.EntityCallBack<BaseRespone<String>>() {
                @Override
                public void onFailure(int code) {
                    ToastUtil.show(CodeLoginAvtivity.this, getString(R.string.register_send_code_err));
                }

                @Override
                public void onResponse(BaseRespone<String> entity) {
                    if (entity == null) {
                        return;
                    }
                    if (entity.getStatus() == 0) {
                        ToastUtil.show(CodeLoginAvtivity.this, getString(R.string.register_send_code_success));
                    }
                }
            });

        }

    }

    private void login() {

        // Checks run in order: account empty, code empty, then account format. Only the first
        // failure is reported.
        if (edit_text_account.getText() == null || edit_text_account.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.login_tip_account_null), Toast.LENGTH_SHORT).show();
            return;
        }

        if (edit_text_code.getText() == null || "".equals(edit_text_code.getText().toString())) {
            Toast.makeText(this, getString(R.string.register_code_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        String account = edit_text_account.getText().toString();
        if (account.contains("@")) {
            if (!TextUtil.isEmail(account)) {
                Toast.makeText(this, getString(R.string.login_tip_email_wrong), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (account.length() != 11 || !account.startsWith("1")) {
                Toast.makeText(this, getString(R.string.login_tip_phone_wrong), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String code = edit_text_code.getText().toString();

        DialogUtil.showLoadingDialog(this, getString(R.string.login_logining));
        LoginController controller = LoginController.getInstance();
        // The login type is "4" for an email account and "3" for a phone account, chosen with the
        // same email check used above.
        controller.smcLogin(TextUtil.isEmail(account)? "4" : "3", account, "", code,
                new NetClient.EntityCallBack<BaseRespone<SmcUserInfo>>() {
                    @Override
                    public void onFailure(int code) {
                        DialogUtil.showToastFail(CodeLoginAvtivity.this, getString(R.string.login_fail));
                    }

                    @Override
                    public void onResponse(BaseRespone<SmcUserInfo> entity) {
                        // The loading dialog is dismissed on every response. Only status 0 moves
                        // on; any other status leaves the user on this screen with no message.
                        DialogUtil.dismissLoadingDialog();
                        if (entity != null && entity.getStatus() == 0) {
                            goMain();
                        }
                    }
                });
    }

    private void goMain() {
        // Subscribers to "TAG_LOGIN_TO_MAIN" receive an empty string as the payload, then this
        // screen finishes.
        EventBus.getDefault().post("", "TAG_LOGIN_TO_MAIN");
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.iv_back) {
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.tv_getcode) {
            sendVerifyCode();
        } else if (id == R.id.btn_login) {
            login();
        } else if (id == R.id.layout_license_privacy) {
            // Any locale whose language is "zh", whatever its region, gets the Chinese license
            // page; every other language gets the English one.
            if ("zh".equals(Locale.getDefault().getLanguage())) {
                startActivity(WebViewActivity.initIntent(this, getString(R.string.login_license_privacy), "file:///android_asset/user_license_ch.html"));
            } else {
                startActivity(WebViewActivity.initIntent(this, getString(R.string.login_license_privacy), "file:///android_asset/user_license_en.html"));
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Stops the timer so no further ticks post view updates after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
