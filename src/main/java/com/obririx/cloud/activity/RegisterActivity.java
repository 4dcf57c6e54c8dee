/*
 * Reads the account, code and both password fields straight from the form on each tap, and sends
 * nothing until the local checks pass. Get code validates the account, disables its button and
 * starts the countdown before the request goes out, then picks the email or SMS route from the
 * account's form. Register repeats the account check, adds code and password checks, hashes the
 * password and picks the matching register call the same way. The countdown shares time, task and
 * timer between newTask, its ticks and cancelTask, and onDestroy cancels the timer so no further
 * ticks are scheduled once the screen closes.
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
import com.obririx.cloud.utils.Md5Util;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.obririx.cloud.utils.TextUtil;
import com.obririx.cloud.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers a new account by phone or email: a verification code (60 s resend countdown), a
 * password entered twice, then back to a fresh LoginActivity with the account filled in.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_account;
    private EditText edit_code;
    private EditText edit_pwd;
    private EditText edit_re_pwd;
    private TextView tv_getcode;
    /**
     * Replaced by newTask for each countdown, since a cancelled Timer cannot schedule again.
     */
    private Timer timer;
    /**
     * Seconds left on the code button; set back to 60 only when a new task is built.
     */
    private int time = 60;
    /**
     * Non-null while a countdown runs; cancelTask clears it so the next newTask builds a fresh
     * TimerTask, as one TimerTask instance cannot be scheduled a second time.
     */
    private TimerTask task = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViewById(R.id.iv_back).setOnClickListener(this);
        edit_account = findViewById(R.id.edit_account);
        edit_code = findViewById(R.id.edit_code);
        edit_pwd = findViewById(R.id.edit_pwd);
        edit_re_pwd = findViewById(R.id.edit_re_pwd);
        tv_getcode = findViewById(R.id.tv_getcode);
        tv_getcode.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Starts the 60 s countdown on the code button, one tick a second on the UI thread.
     */
    private void newTask() {
        timer = new Timer();
        // newTask is called only from sendVerifyCode after the button is disabled, and only
        // cancelTask enables it again after clearing task, so a tap always finds task null and the
        // countdown starts from 60.
        if (task == null) {
            time = 60;
            task = new TimerTask() {
                @Override
                public void run() {
                    // The Timer runs on its own thread, so the decrement and the label update are
                    // posted to the UI thread and time is only changed there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time--;
                            tv_getcode.setText(time + "s");
                            // Example: the first tick runs at once and shows "59s"; on the
                            // sixtieth tick, about 59 s after the tap, time reaches 0 and
                            // cancelTask puts back the label and enables the button.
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
     * Ends the countdown: stops the timer, forgets the task and restores the button's label and
     * clickability; only the last tick calls it.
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
     * An entry containing "@" must pass isEmail; any other must be 11 characters starting with
     * "1". Shows the toast and returns false when the account is not valid.
     */
    private boolean checkAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.login_tip_account_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (account.contains("@")) {
            if (!TextUtil.isEmail(account)) {
                Toast.makeText(this, getString(R.string.login_tip_email_wrong), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (!(account.length() == 11 && account.startsWith("1"))) {
            Toast.makeText(this, getString(R.string.login_tip_phone_wrong), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void sendVerifyCode() {
        String account = edit_account.getText().toString();
        if (!checkAccount(account)) {
            return;
        }
        // Disabled before the request so repeated taps cannot start a second countdown; it comes
        // back only when the countdown ends, whatever the request's outcome.
        tv_getcode.setEnabled(false);
        newTask();
        NetClient.EntityCallBack<BaseRespone<String>> callBack = new NetClient.EntityCallBack<BaseRespone<String>>() {
            @Override
            public void onFailure(int errorCode) {
                ToastUtil.show(RegisterActivity.this, getString(R.string.register_send_code_err));
            }

            @Override
            public void onResponse(BaseRespone<String> result) {
                // Only status 0 counts as sent; any other status shows nothing here.
                if (result != null && result.getStatus() == 0) {
                    ToastUtil.show(RegisterActivity.this, getString(R.string.register_send_code_success));
                }
            }
        };
        // The route follows the same isEmail test checkAccount used for "@" entries; any account
        // it rejects goes by SMS.
        if (TextUtil.isEmail(account)) {
            LoginController.getInstance().smcSendEmailCode(LoginController.CODE_TYPE_REGISTER, account, callBack);
        } else {
            LoginController.getInstance().smcSendSMSCode(LoginController.CODE_TYPE_REGISTER, account, callBack);
        }
    }

    /**
     * Same checks as FindPwdActivity. The password is sent MD5-hashed, the form the login call
     * sends it in.
     */
    private void register() {
        // Final because the response callback stores it in the preference.
        final String account = edit_account.getText().toString();
        String pwd = edit_pwd.getText().toString();
        String re_pwd = edit_re_pwd.getText().toString();
        String code = edit_code.getText().toString();
        if (!checkAccount(account)) {
            return;
        }
        // The checks run in order and the first one that fails shows its toast and stops: account,
        // code present, checkString on the password, both entries equal, then length.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, getString(R.string.register_code_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtil.checkString(pwd)) {
            Toast.makeText(this, getString(R.string.register_pwd_err), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pwd.equals(re_pwd)) {
            ToastUtil.show(this, getString(R.string.register_pwd_different));
            return;
        }
        // Example: two equal 5-character entries that pass checkString still stop here; 6 to 20
        // characters inclusive pass.
        if (pwd.length() < 6 || pwd.length() > 20) {
            ToastUtil.show(this, getString(R.string.login_tip_pwd_limit));
            return;
        }
        SmcUserInfo userInfo = new SmcUserInfo();
        // Only the hash goes into userInfo; the plain password stays in the form fields.
        userInfo.setPassword(Md5Util.md5Decode32(pwd));
        NetClient.EntityCallBack<BaseRespone<SmcUserInfo>> callBack = new NetClient.EntityCallBack<BaseRespone<SmcUserInfo>>() {
            @Override
            public void onFailure(int errorCode) {
                DialogUtil.showToastFail(RegisterActivity.this, getString(R.string.fail));
            }

            @Override
            public void onResponse(final BaseRespone<SmcUserInfo> result) {
                // Closed for every response, success or not, before the result is looked at.
                DialogUtil.dismissLoadingDialog();
                // The toast, the preference write and the navigation are all posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.getStatus() == 0) {
                            ToastUtil.show(RegisterActivity.this, getString(R.string.success));
                            // LoginActivity prefills the account from this preference when it is
                            // created, so the login screen is started again rather than resumed.
                            SharePreferenceUtil.putString("account", account);
                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            // A failed status shows the server's msg when it has one, else the
                            // generic failure text; a null result also gets the generic text.
                            ToastUtil.show(RegisterActivity.this, result == null || TextUtils.isEmpty(result.getMsg()) ? getString(R.string.fail) : result.getMsg());
                        }
                    }
                });
            }
        };
        // Shown before either call so it covers the whole request; onResponse closes it.
        DialogUtil.showLoadingDialog(this, getString(R.string.please_wait));
        // The first argument of both register calls is the verification code.
        if (TextUtil.isEmail(account)) {
            // The account goes into the field that matches the chosen call; the other field is
            // left unset.
            userInfo.setEmail(account);
            LoginController.getInstance().smcRegisterUserByEmail(code, userInfo, callBack);
        } else {
            userInfo.setPhone(account);
            LoginController.getInstance().smcRegisterUserByPhone(code, userInfo, callBack);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_getcode:
                sendVerifyCode();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }
}
