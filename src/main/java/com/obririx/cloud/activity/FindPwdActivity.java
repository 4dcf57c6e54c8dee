/*
 * Resets a user's password using a phone number or email. The account field is prefilled from
 * preferences. Tapping the get-code label checks the account, starts a 60-second countdown on that
 * label and requests a code by SMS or email. The confirm button checks the account, the code and
 * both passwords, then calls LoginController.smcUpdatePassword. On success the screen either logs
 * out or just closes, depending on the flag passed through initIntent. The countdown state in
 * timer, task and time is shared by newTask, cancelTask and onDestroy.
 */
package com.obririx.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.obririx.cloud.utils.TextUtil;
import com.obririx.cloud.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText         edit_pwd;
    private EditText         edit_re_pwd;
    private EditText         edit_account;
    private EditText         edit_code;
    private TextView         tv_getcode;
    private Button           btn_comfirm;
    private Timer            timer;
    /**
     * Seconds left in the countdown. newTask resets it to 60 when it builds a task, and each tick
     * decrements it on the UI thread.
     */
    private int              time = 60;
    /**
     * Null means no countdown task exists. newTask builds a new task only when this is null, and
     * cancelTask sets it back to null so the next countdown starts again from 60.
     */
    private TimerTask        task = null;
    /**
     * Comes from the launching intent and defaults to false. When true, a successful reset calls
     * logout instead of finish, so a plain launch such as the one from LoginActivity just closes.
     */
    private boolean          hasToLogout;

    /**
     * Puts the flag under the same "hasToLogout" extra key that onCreate reads back.
     */
    public static Intent initIntent(Context context, boolean hasToLogout) {
        Intent intent = new Intent(context, FindPwdActivity.class);
        intent.putExtra("hasToLogout", hasToLogout);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        initView();
        hasToLogout = getIntent().getBooleanExtra("hasToLogout", false);
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        edit_pwd = findViewById(R.id.edit_pwd);
        edit_re_pwd = findViewById(R.id.edit_re_pwd);
        tv_getcode = findViewById(R.id.tv_getcode);
        tv_getcode.setOnClickListener(this);
        edit_account = findViewById(R.id.edit_account);
        edit_code = findViewById(R.id.edit_code);
        btn_comfirm = findViewById(R.id.btn_comfirm);
        btn_comfirm.setOnClickListener(this);

        // Uses the account that LoginActivity saves under "account" after a successful login. If
        // nothing is saved, the field stays blank.
        String account = SharePreferenceUtil.getString("account");
        if (!TextUtils.isEmpty(account)) {
            edit_account.setText(account);
        }
    }

    /**
     * Schedules a tick with no delay and then one every 1000 ms. Trace: time is set to 60, the
     * first tick shows "59s" at once, and the sixtieth tick brings time to 0, so the label comes
     * back about 59 seconds after the tap.
     */
    private void newTask() {
        timer = new Timer();
        if (task == null) {
            time = 60;
            task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the counter change and the
                    // label update are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time--;
                            tv_getcode.setText(time + "s");
                            // At zero, cancelTask replaces the "0s" text right away with the
                            // get-code label.
                            if (time <= 0) {
                                cancelTask();
                            }
                        }
                    });
                }
            };
        }
        timer.schedule(task, 0, 1000);
    }

    /**
     * Stops the timer and clears task so the next newTask builds a fresh task. It also restores
     * the label text and re-enables the label, which is the only place it becomes clickable again.
     */
    private void cancelTask() {
        if (timer != null) {
            timer.cancel();
        }
        task = null;
        tv_getcode.setText(getString(R.string.register_get_code));
        tv_getcode.setEnabled(true);
    }

    /**
     * Checks the account first and sends nothing if a check fails; each failure shows its own
     * toast.
     */
    private void sendVerifyCode() {
        String account = edit_account.getText().toString();

            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, getString(R.string.login_tip_account_null), Toast.LENGTH_SHORT).show();
                return;
            }
            // Any account containing "@" must pass TextUtil.isEmail. Any other account must be
            // exactly 11 characters long and start with "1": for example, "12345678901" passes,
            // and both "1234567890" and "22345678901" fail.
            if (account.contains("@")) {
                if (!TextUtil.isEmail(account)) {
                    Toast.makeText(this, getString(R.string.register_tip_email_null), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (!(account.length() == 11 && account.startsWith("1"))) {
                    Toast.makeText(this, getString(R.string.login_tip_phone_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        // Disabling the label before the countdown starts blocks repeat taps until cancelTask
        // re-enables it.
        tv_getcode.setEnabled(false);
        newTask();
        // The channel is picked with TextUtil.isEmail: accounts it accepts get an email code, and
        // all others get an SMS code.
        if (!TextUtil.isEmail(account)) {
            LoginController.getInstance().smcSendSMSCode(LoginController.CODE_TYPE_UPDATE_PWD, account, new NetClient.EntityCallBack<BaseRespone<String>>() {
                @Override
                public void onFailure(int errorCode) {
                    ToastUtil.show(FindPwdActivity.this, getString(R.string.register_send_code_err));
                }

                @Override
                public void onResponse(BaseRespone<String> result) {
                    // Only status 0 shows the success toast. Neither callback stops the countdown,
                    // so the label stays disabled until the countdown ends.
                    if (result != null && result.getStatus() == 0) {
                        ToastUtil.show(FindPwdActivity.this, getString(R.string.register_send_code_success));
                    }
                }
            });
        } else {
            LoginController.getInstance().smcSendEmailCode(LoginController.CODE_TYPE_UPDATE_PWD, account, new NetClient.EntityCallBack<BaseRespone<String>>() {
                @Override
                public void onFailure(int errorCode) {
                    ToastUtil.show(FindPwdActivity.this, getString(R.string.register_send_code_err));
                }

                @Override
                public void onResponse(BaseRespone<String> result) {
                    if (result != null && result.getStatus() == 0) {
                        ToastUtil.show(FindPwdActivity.this, getString(R.string.register_send_code_success));
                    }
                }
            });
        }

    }

    /**
     * Checks run in a fixed order: account, non-empty code, TextUtil.checkString on the new
     * password, matching confirmation, then minimum length. The first check that fails shows a
     * toast and returns.
     */
    private void findPwd() {
        String account = edit_account.getText().toString();
        String newPassword = edit_pwd.getText().toString();
        String confirmPassword = edit_re_pwd.getText().toString();
        String code = edit_code.getText().toString();

            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, getString(R.string.login_tip_account_null), Toast.LENGTH_SHORT).show();
                return;
            }
            if (account.contains("@")) {
                if (!TextUtil.isEmail(account)) {
                    Toast.makeText(this, getString(R.string.login_tip_email_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (!(account.length() == 11 && account.startsWith("1"))) {
                    Toast.makeText(this, getString(R.string.login_tip_phone_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, getString(R.string.register_code_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtil.checkString(newPassword)) {
            Toast.makeText(this, getString(R.string.register_pwd_err), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            ToastUtil.show(this, getString(R.string.register_pwd_different));
            return;
        }
        // Passwords need at least 6 characters: for example, "abc12" is rejected here even when
        // both fields match.
        if (newPassword.length() < 6 || confirmPassword.length() < 6) {
            ToastUtil.show(this, getString(R.string.login_tip_pwd_limit));
            return;
        }
        DialogUtil.showLoadingDialog(FindPwdActivity.this, getString(R.string.find_pwd_ing));
        // The account type is passed as "2" for an email and "1" otherwise, the same encoding
        // LoginActivity uses for smcLogin.
        LoginController.getInstance().smcUpdatePassword(TextUtil.isEmail(account) ? "2" : "1", account, newPassword, code, new NetClient.EntityCallBack<BaseRespone<SmcUserInfo>>() {
            @Override
            public void onFailure(int errorCode) {
                DialogUtil.showToastFail(FindPwdActivity.this, getString(R.string.find_pwd_fail));
            }

            @Override
            public void onResponse(BaseRespone<SmcUserInfo> result) {
                // The loading dialog closes on any response, but only status 0 leads to logout or
                // finish. Any other status leaves the user on this screen.
                DialogUtil.dismissLoadingDialog();
                if (result != null && result.getStatus() == 0) {
                    if (hasToLogout) {
                        LoginController.getInstance().logout(FindPwdActivity.this);
                    } else {
                        finish();
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks that would otherwise keep updating the label after the
        // screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_getcode:
                sendVerifyCode();
                break;
            case R.id.btn_comfirm:
                findPwd();
                break;
            default:
                break;
        }

    }
}
