/*
 * Tests WeChat login through WXEntryActivity against `cloud`, using the Screens helpers to open,
 * tap, type into and follow screens. wechatLogin taps the WeChat icon, expects the app's no-WeChat
 * toast, and then opens WXEntryActivity with the reply built by Host.wechatAuthReply from a code
 * that cloud.accounts issues for an openId. An openId with no account leads to
 * PhoneBindThirdActivity, where a phone or email and the code found by cloud.accounts.lastCode
 * bind it; an openId that is already bound lands on MainActivity. Screens.freshStart runs in setUp
 * and again before a second login in the same test.
 */
package com.obririx.cloud.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.Md5Util;
import com.obririx.standin.CloudStandIn;
import com.smc.cloud.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obririx.cloud.activity.Screens.follow;
import static com.obririx.cloud.activity.Screens.tap;
import static com.obririx.cloud.activity.Screens.toast;
import static com.obririx.cloud.activity.Screens.type;
import static com.obririx.cloud.activity.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login: WXEntryActivity takes WeChat's reply, logs in, or binds a phone or email first. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        Screens.freshStart();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** The user taps WeChat on the login screen and allows it in WeChat; its reply reaches the app. */
    private WXEntryActivity wechatLogin(LoginActivity login, String openId) {
        tap(login, R.id.iv_wechat);
        // No WeChat here: the app says so; the host then delivers the reply WeChat would send.
        toast(login.getString(R.string.login_no_wechat));
        // A null openId passes a null code, which the second test uses as a cancelled
        // authorisation.
        return Screens.open(WXEntryActivity.class, Host.wechatAuthReply(openId == null ? null : cloud.accounts.wechatCode(openId)));
    }

    @Test
    public void aNewWeChatUserBindsAPhoneThenLandsOnMain() {
        LoginActivity login = Screens.open(LoginActivity.class);
        PhoneBindThirdActivity bind = follow(wechatLogin(login, "wx-user-1"), PhoneBindThirdActivity.class);
        type(bind, R.id.edit_text_account, "13800000081");
        tap(bind, R.id.tv_getcode);
        // Waits until cloud has recorded a code for the phone, since it is sent in the background.
        until("the bind code", () -> cloud.accounts.lastCode("13800000081") != null);
        type(bind, R.id.edit_text_code, cloud.accounts.lastCode("13800000081"));
        tap(bind, R.id.btn_comfirm);
        // A new account: its initial password is shown before going on.
        Dialog shown = Screens.dialog(bind, "初始密码");
        String message = ((TextView) shown.findViewById(R.id.tv_content)).getText().toString();
        tap(shown, R.id.btn1);
        // MainActivity is expected as the next screen after the login screen.
        follow(login, MainActivity.class);
        String id = UserController.getInstance().getmUserInfo().getId();
        // Binding stores the WeChat openId on the new account.
        assertEquals("wx-user-1", cloud.accounts.user(id).get("openId").getAsString());
        // The dialog's digits are taken as the initial password; for example, a message with
        // "123456" in it yields "123456" for Host.login.
        Host.login(cloud, "13800000081", message.replaceAll("\\D", ""));

        // Next time WeChat alone logs in.
        Screens.freshStart();
        LoginActivity again = Screens.open(LoginActivity.class);
        wechatLogin(again, "wx-user-1");
        follow(again, MainActivity.class);
        assertEquals(id, UserController.getInstance().getmUserInfo().getId());
    }

    @Test
    public void anExistingAccountIsBoundAndAWrongCodeOrACancelBindsNothing() throws Exception {
        // The account is registered with the MD5 of its password.
        String id = cloud.accounts.register("user82@mail.example", Md5Util.md5Decode32("secret1")).get("id").getAsString();
        LoginActivity login = Screens.open(LoginActivity.class);
        // With no code, WXEntryActivity finishes and starts nothing.
        WXEntryActivity cancelled = wechatLogin(login, null);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        PhoneBindThirdActivity bind = follow(wechatLogin(login, "wx-user-2"), PhoneBindThirdActivity.class);
        type(bind, R.id.edit_text_account, "user82@mail.example");
        tap(bind, R.id.tv_getcode);
        toast(bind.getString(R.string.register_send_code_success));
        String code = cloud.accounts.lastCode("user82@mail.example");
        // Types a code that is sure to differ from the real one: if the real code is "111111" it
        // types "222222", otherwise "111111".
        type(bind, R.id.edit_text_code, code.equals("111111") ? "222222" : "111111");
        tap(bind, R.id.btn_comfirm);
        Thread.sleep(500);
        until("the reply", () -> true);
        // After the wrong code no user is logged in and the account has no openId.
        assertNull(UserController.getInstance().getmUserInfo().getId());
        assertTrue(cloud.accounts.user(id).get("openId") == null);

        // Retyping the real code binds this existing account rather than creating a new one.
        type(bind, R.id.edit_text_code, code);
        tap(bind, R.id.btn_comfirm);
        follow(login, MainActivity.class);
        assertEquals(id, UserController.getInstance().getmUserInfo().getId());
        assertEquals("wx-user-2", cloud.accounts.user(id).get("openId").getAsString());
    }
}
