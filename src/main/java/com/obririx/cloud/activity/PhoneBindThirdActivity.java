/*
 * Binds a phone number or email address to the account identified by the openid that the launching
 * intent passes under KEY_CODE. The user enters an account and asks for a verification code, which
 * disables the code button behind a 60-second countdown, then confirms. bindPhoneThird sends the
 * account type, account, openid and code to LoginController. On success the screen shows the
 * server's message in a one-button dialog when it mentions the initial password, or otherwise goes
 * straight to goMain, which posts TAG_LOGIN_TO_MAIN on the event bus and finishes.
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

public class PhoneBindThirdActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_text_account;
    private EditText edit_text_code;
    private TextView tv_getcode;

    /**
     * A new Timer is created for each code request; task and time are shared by newTask, the
     * timer's ticks and cancelTask.
     */
    private Timer timer;//验证码定时器
    private TimerTask task = null;
    public static final String KEY_CODE = "key_code";
    private String openid;
    /**
     * Seconds left on the countdown shown on tv_getcode; newTask resets it to 60.
     */
    private int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind_third);
        // openid stays null if the intent has no KEY_CODE extra, and it is passed unchanged to the
        // bind call.
        openid = getIntent().getStringExtra(KEY_CODE);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        edit_text_account = findViewById(R.id.edit_text_account);
        edit_text_code = findViewById(R.id.edit_text_code);
        tv_getcode = findViewById(R.id.tv_getcode);
        tv_getcode.setOnClickListener(this);
        findViewById(R.id.btn_comfirm).setOnClickListener(this);
        findViewById(R.id.layout_license_privacy).setOnClickListener(this);
    }

    /**
     * Builds a task only when none exists, so a pending task is reused rather than duplicated.
     * Each tick posts to the UI thread, where time and the label change. The first run is
     * immediate, so the button shows 59s at once, and 0 is reached on the sixtieth tick, about 59
     * seconds later.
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
     * Cancels the whole timer, clears task so newTask builds a fresh one, and restores the
     * button's label and enabled state.
     */
    private void cancelTask() {
        if (timer != null) {
            timer.cancel();
        }
        task = null;
        tv_getcode.setText(getString(R.string.register_get_code));
        tv_getcode.setEnabled(true);
    }


    private void sendVerifyCode() {
        String account = edit_text_account.getText().toString();

        // Same rules as bindPhoneThird: an account containing @ must pass the email check, and any
        // other account must be 11 characters long and start with 1.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.login_tip_account_null), Toast.LENGTH_SHORT).show();
            return;
        } else {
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
        }

        // The button stays disabled until cancelTask ends the countdown; a failed send does not
        // re-enable it early.
        tv_getcode.setEnabled(false);

        // A cancelled Timer cannot be scheduled again, so each request gets a new one; the task
        // runs at once and then every 1000 ms.
        timer = new Timer();
        newTask();
        timer.schedule(task, 0, 1000);

        // Accounts that pass the email check get an email code; all others, such as valid phone
        // numbers, get an SMS code.
        if (!TextUtil.isEmail(account)) {
            LoginController.getInstance().smcSendSMSCode(LoginController.CODE_TYPE_BIND, account, new NetClient.EntityCallBack<BaseRespone<String>>() {
                @Override
                public void onFailure(int error) {
                    ToastUtil.show(PhoneBindThirdActivity.this, getString(R.string.register_send_code_err));
                }

                @Override
                public void onResponse(BaseRespone<String> response) {
                    if (response != null) {
                        // The SMS response's data string is shown directly as the toast text.
                        ToastUtil.show(PhoneBindThirdActivity.this, response.getData());
                    }
                }
            });
        } else {
            LoginController.getInstance().smcSendEmailCode(LoginController.CODE_TYPE_BIND, account, new NetClient.EntityCallBack<BaseRespone<String>>() {
                @Override
                public void onFailure(int error) {
                    ToastUtil.show(PhoneBindThirdActivity.this, getString(R.string.register_send_code_err));
                }

                @Override
                public void onResponse(BaseRespone<String> response) {
                    if (response != null) {
                        // For email, only status 0 produces a toast; other statuses show nothing.
                        if (response.getStatus() == 0) {
                            ToastUtil.show(PhoneBindThirdActivity.this, getString(R.string.register_send_code_success));
                        }

                    }
                }
            });
        }
    }

    private void bindPhoneThird() {
        // An empty account or an empty code stops here, before the format checks below.
        if (edit_text_account.getText() == null || edit_text_account.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.login_tip_account_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (edit_text_code.getText() == null || "".equals(edit_text_code.getText().toString())) {
            Toast.makeText(this, getString(R.string.register_code_null), Toast.LENGTH_SHORT).show();
            return;
        }

        final String account = edit_text_account.getText().toString();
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

        DialogUtil.showLoadingDialog(this, getString(R.string.bind_ing));
        // The account type is sent as "2" for an email and "1" otherwise.
        LoginController.getInstance().smcBindByOpenId(TextUtil.isEmail(account) ? "2" : "1", account, openid, code, new NetClient.EntityCallBack<BaseRespone<SmcUserInfo>>() {
            @Override
            public void onFailure(int error) {
                DialogUtil.dismissLoadingDialog();
                DialogUtil.showToastFail(PhoneBindThirdActivity.this, getString(R.string.bind_fail));
            }

            @Override
            public void onResponse(BaseRespone<SmcUserInfo> model) {
                DialogUtil.dismissLoadingDialog();
                // A null model or a non-zero status only dismisses the loading dialog, without any
                // message.
                if (model != null && model.getStatus() == 0) {
                    // A success message that contains the fixed initial-password marker text is
                    // shown in a dialog before leaving, so the user can read it.
                    if (!TextUtils.isEmpty(model.getMsg()) && model.getMsg().contains("初始密码")) {
                        showPwd(model.getMsg());
                    } else {
                        goMain();
                    }
                }
            }
        });
    }

    private void showPwd(final String msg) {
        // runOnUiThread makes sure the dialog is built on the UI thread, whichever thread delivers
        // the bind callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showWeuiSingleBtnDialog(PhoneBindThirdActivity.this, msg, getString(R.string.bind_iknow), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(PhoneBindThirdActivity.this);
                        goMain();
                    }
                });
            }
        });
    }

    private void goMain() {
        // Posts an empty string under the tag TAG_LOGIN_TO_MAIN for its subscribers, then closes
        // this screen.
        EventBus.getDefault().post("", "TAG_LOGIN_TO_MAIN");
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so the timer thread stops posting UI updates to a destroyed
        // activity.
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
            case R.id.btn_comfirm:
                bindPhoneThird();
                break;
            case R.id.tv_getcode:
                sendVerifyCode();
                break;
            case R.id.layout_license_privacy:
                // Opens the Chinese license page when the default locale's language is zh, and the
                // English page otherwise.
                if ("zh".equals(Locale.getDefault().getLanguage())) {
                    startActivity(WebViewActivity.initIntent(this, getString(R.string.login_license_privacy), "file:///android_asset/user_license_ch.html"));
                } else {
                    startActivity(WebViewActivity.initIntent(this, getString(R.string.login_license_privacy), "file:///android_asset/user_license_en.html"));
                }
                break;
        }
    }
}
