/*
 * Password login screen. It checks the account as an email or an 11-digit number starting with
 * "1", and requires a password of 6 to 20 characters. It then calls LoginController.smcLogin, and
 * on status 0 saves the account and opens the main screen. It also routes to code login,
 * registration, password reset and the license page, and starts WeChat authorization. goMain is
 * annotated as an EventBus subscriber for "TAG_LOGIN_TO_MAIN", so a post on that tag leads to the
 * same exit as a successful login here.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.obririx.cloud.widget.MultiFunctionEditText;
import com.smc.cloud.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Locale;

import org.simple.eventbus.Subscriber;

public class LoginActivity extends BaseActivity implements MultiFunctionEditText.OnEditTextChangeListener, View.OnClickListener {
    private MultiFunctionEditText edit_text_account;
    private MultiFunctionEditText edit_text_password;

    private Button btn_login;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        regToWx();
    }

    private void initView() {
        edit_text_account = findViewById(R.id.edit_text_account);
        edit_text_password = findViewById(R.id.edit_text_password);
        // The account field takes plain text up to 36 characters.
        edit_text_account.setInputType(InputType.TYPE_CLASS_TEXT).setDisplay(false, true).setOnEditTextChangeListener(this).setMaxLength(36).setEditTextHint(getString(R.string.login_account_hint));
        // The password field is capped at 20 characters and accepts only digits, ASCII letters and
        // "@", so the upper length bound in login is already enforced while typing.
        edit_text_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD).setDisplay(true, false).setEditTextHint(getString(R.string.login_pwd_hint)).setMaxLength(20).setKeyListener("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@").setOnEditTextChangeListener(this);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        findViewById(R.id.tv_regist).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        findViewById(R.id.iv_wechat).setOnClickListener(this);
        findViewById(R.id.btn_login_by_code).setOnClickListener(this);

        // Prefills the account saved after the last successful login; this is the same key
        // FindPwdActivity reads.
        String s = SharePreferenceUtil.getString("account");
        if(!TextUtils.isEmpty(s)){
            edit_text_account.setText(s);
        }

        findViewById(R.id.layout_license_privacy).setOnClickListener(this);
    }

    private void login() {
        if (edit_text_account.getText() == null || edit_text_account.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.login_tip_account_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (edit_text_password.getText() == null || "".equals(edit_text_password.getText().toString())) {
            Toast.makeText(this, getString(R.string.login_tip_pwd_null), Toast.LENGTH_SHORT).show();
            return;
        }
        final String account = edit_text_account.getText().toString();
        //验证合法性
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


        String password = edit_text_password.getText().toString();
        // Both bounds are inclusive: 6 and 20 characters pass, while "abc12" (5) shows the length
        // toast and sends no request.
        if (password.length() >= 6 && password.length() <= 20) {
            DialogUtil.showLoadingDialog(LoginActivity.this, getString(R.string.login_logining));
            // The account type is "2" when TextUtil.isEmail accepts the account and "1" otherwise.
            LoginController.getInstance().smcLogin(TextUtil.isEmail(account) ? "2" : "1", account, password, "", new NetClient.EntityCallBack<BaseRespone<SmcUserInfo>>() {
                @Override
                public void onFailure(int errorCode) {
                    DialogUtil.dismissLoadingDialog();
                    // An error code of -1 skips the failure toast; every other code shows it after
                    // the dialog closes.
                    if (errorCode != -1) {
                        DialogUtil.showToastFail(LoginActivity.this, getString(R.string.login_fail));
                    }
                }

                @Override
                public void onResponse(BaseRespone<SmcUserInfo> result) {
                    DialogUtil.dismissLoadingDialog();
                    if (result != null && result.getStatus() == 0) {
                        // The account is saved only after a successful login, so later prefills
                        // here and in FindPwdActivity always show an account that worked.
                        SharePreferenceUtil.putString("account", account);
                        goMain(null);
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.login_tip_pwd_limit), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The uid argument is ignored. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
     * MainActivity in the task, and finish removes this screen as well.
     */
    @Subscriber(tag = "TAG_LOGIN_TO_MAIN")
    public void goMain(String uid) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void regToWx() {
    }

    /**
     * Creates the API and registers the app id on every call. If WeChat is not installed, it only
     * shows a toast. Nothing in this class receives the authorization result.
     */
    public void wxLogin() {
        api = WXAPIFactory.createWXAPI(this, WXEntryActivity.WX_APP_ID, true);
        api.registerApp(WXEntryActivity.WX_APP_ID);
        if (api != null && api.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        } else {
            Toast.makeText(this, getString(R.string.login_no_wechat), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.iv_wechat:
                wxLogin();
                break;
            case R.id.btn_login_by_code:
                intent.setClass(this, CodeLoginAvtivity.class);
                startActivity(intent);
                break;
            case R.id.tv_regist:
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_forget:
                intent.setClass(this, FindPwdActivity.class);
                startActivity(intent);
                break;
            // Shows the Chinese license page when the default locale's language is "zh" and the
            // English page for every other language.
            case R.id.layout_license_privacy:
                if ("zh".equals(Locale.getDefault().getLanguage())){
                    startActivity(WebViewActivity.initIntent(this, getString(R.string.login_license_privacy), "file:///android_asset/user_license_ch.html"));
                }else {
                    startActivity(WebViewActivity.initIntent(this, getString(R.string.login_license_privacy), "file:///android_asset/user_license_en.html"));
                }
                break;
            default:
                break;
        }
    }

}
