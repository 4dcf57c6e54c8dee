package com.smc.cloud.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obririx.cloud.R;
import com.obririx.cloud.activity.PhoneBindThirdActivity;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.LoginController;
import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.utils.NetClient;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;

/**
 * Receives WeChat's answer to the login request sent by LoginActivity (WeChat starts this class by
 * its fixed name, package + ".wxapi.WXEntryActivity"). An authorised answer logs in with its code;
 * an account that is not bound yet goes to PhoneBindThirdActivity with the code. Then it finishes.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * The app id this app is registered under on the WeChat open platform.
     */
    public static String WX_APP_ID = "wx0000000000000000";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (!(baseResp instanceof SendAuth.Resp) || baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        final String code = ((SendAuth.Resp) baseResp).code;
        LoginController.getInstance().smcLoginByCode(code, new NetClient.EntityCallBack<BaseRespone<SmcUserInfo>>() {
            @Override
            public void onFailure(int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WXEntryActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(final BaseRespone<SmcUserInfo> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getStatus() == 0 && response.getData() != null) {
                            // LoginActivity, still below this screen, opens the main screen.
                            EventBus.getDefault().post("", "TAG_LOGIN_TO_MAIN");
                        } else {
                            // No account is bound to this WeChat user yet: bind a phone or email.
                            Intent intent = new Intent(WXEntryActivity.this, PhoneBindThirdActivity.class);
                            intent.putExtra(PhoneBindThirdActivity.KEY_CODE, code);
                            startActivity(intent);
                        }
                        finish();
                    }
                });
            }
        });
    }
}
