package com.obririx.cloud;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obririx.cloud.controller.LoginController;
import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.model.SmcUserInfo;
import android.os.Looper;

import com.obririx.cloud.net.Urls;
import com.obririx.cloud.net.retrofit.RetrofitClient;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.Md5Util;
import com.obririx.cloud.utils.NetClient;
import com.obririx.standin.CloudStandIn;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: what Android itself does for the app on a device, such as
 * binding the services the app asks for.
 */
public final class Host {

    private Host() {
    }

    /** Binds Paho's MqttService for the app, as Android would. */
    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(new Intent()));
    }

    /** Starts the cloud stand-in on a free port and points the app at it (the smc.server setting). */
    public static CloudStandIn cloud() throws IOException {
        CloudStandIn standIn = CloudStandIn.start(0);
        System.setProperty(Urls.SERVER_SETTING, standIn.url());
        return standIn;
    }

    /**
     * Registers the account in the stand-in (as if the user had registered) and logs in with it
     * through the app's own LoginController, so UserController holds the user and the token.
     */
    public static void login(CloudStandIn cloud, String account, String password) {
        if (cloud.accounts.byAccount(account) == null) {
            cloud.accounts.register(account, Md5Util.md5Decode32(password));
        }
        final AtomicReference<Object> result = new AtomicReference<>();
        LoginController.getInstance().smcLogin(account.contains("@") ? "2" : "1", account, password, "",
                new NetClient.EntityCallBack<BaseRespone<SmcUserInfo>>() {
                    @Override
                    public void onFailure(int errorCode) {
                        result.set("failure " + errorCode);
                    }

                    @Override
                    public void onResponse(BaseRespone<SmcUserInfo> response) {
                        result.set(response.getStatus() == 0 ? response : "status " + response.getStatus());
                    }
                });
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!(result.get() instanceof BaseRespone)) {
            throw new AssertionError("login of " + account + " failed: " + result.get());
        }
    }

    /**
     * The reply WeChat sends to the app's WXEntryActivity when the user allows the login (WeChat
     * is not on this machine): an authorised SendAuth.Resp with that code, sent the SDK's way;
     * a null code is the reply when the user cancels.
     */
    public static Intent wechatAuthReply(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // WeChat marks what it sends with its token.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    }

    /**
     * Runs the main looper until the app has had no HTTP call under way for a while and their
     * replies are handled, so a test acts after the screens' own loads, not during them.
     */
    public static void settle() {
        try {
            Field net = NetClient.class.getDeclaredField("okHttpClient");
            Field retrofit = RetrofitClient.class.getDeclaredField("okHttpClient");
            net.setAccessible(true);
            retrofit.setAccessible(true);
            Dispatcher a = ((OkHttpClient) net.get(NetClient.getNetClient())).dispatcher();
            Dispatcher b = ((OkHttpClient) retrofit.get(null)).dispatcher();
            for (int i = 0, quiet = 0; i < 400 && quiet < 4; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = a.runningCallsCount() + b.runningCallsCount() == 0 ? quiet + 1 : 0;
                Thread.sleep(25);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
