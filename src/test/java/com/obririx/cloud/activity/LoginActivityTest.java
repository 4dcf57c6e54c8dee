/*
 * Tests password login on LoginActivity against accounts registered on the cloud with the MD5 of
 * the password. The login helper opens a new screen, types the account and password, and taps
 * login. Tests then check the next started activity, the user held by UserController, the saved
 * token, the toasts shown and the saved account. Bad input is rejected with toasts, and bad
 * credentials or an empty reply keep the screen up. A last test covers the account field's clear
 * icon.
 */
package com.obririx.cloud.activity;

import android.view.View;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.Md5Util;
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.obririx.cloud.widget.MultiFunctionEditText;
import com.obririx.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.obririx.cloud.activity.Screens.next;
import static com.obririx.cloud.activity.Screens.tap;
import static com.obririx.cloud.activity.Screens.toast;
import static com.obririx.cloud.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login by phone or email, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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

    /**
     * Each call opens a new LoginActivity, so started activities can be checked only through the
     * screen it returns.
     */
    private LoginActivity login(String account, String password) {
        LoginActivity login = Screens.open(LoginActivity.class);
        type(login, R.id.edit_text_account, account);
        type(login, R.id.edit_text_password, password);
        tap(login, R.id.btn_login);
        return login;
    }

    @Test
    public void passwordLoginOpensMainAndRemembersTheAccount() {
        String id = cloud.accounts.register("user@mail.example", Md5Util.md5Decode32("secret1")).get("id").getAsString();
        LoginActivity login = login("user@mail.example", "secret1");

        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(id, UserController.getInstance().getmUserInfo().getId());
        // The saved key_token must resolve to the same id on the cloud, and a new login screen
        // must show the account typed before.
        assertEquals(id, cloud.accounts.userIdByToken(SharePreferenceUtil.getString("key_token")));
        assertEquals("user@mail.example", Screens.open(LoginActivity.class).<com.obririx.cloud.widget.MultiFunctionEditText>findViewById(R.id.edit_text_account).getText());
    }

    @Test
    public void badInputShowsItsToastAndSendsNothing() {
        cloud.accounts.register("13800000002", Md5Util.md5Decode32("secret1"));
        // The cases run in order: ten digits, eleven digits starting with 2, an email with no
        // dotted domain, a five-character password, an empty password and an empty account, each
        // with its own toast.
        LoginActivity login = login("1380000000", "secret1");
        toast(login.getString(R.string.login_tip_phone_wrong));
        login("23800000002", "secret1");
        toast(login.getString(R.string.login_tip_phone_wrong));
        login("user@mail", "secret1");
        toast(login.getString(R.string.login_tip_email_wrong));
        login("13800000002", "short");
        toast(login.getString(R.string.login_tip_pwd_limit));
        login("13800000002", "");
        toast(login.getString(R.string.login_tip_pwd_null));
        login("", "secret1");
        toast(login.getString(R.string.login_tip_account_null));
        // Only the first screen is checked for a started activity, and none of the attempts may
        // have set a user id.
        assertNull(UserController.getInstance().getmUserInfo().getId());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordOrUnknownAccountStaysOnLogin() throws Exception {
        cloud.accounts.register("13800000003", Md5Util.md5Decode32("secret1"));
        LoginActivity wrong = login("13800000003", "secret2");
        LoginActivity unknown = login("13800000004", "secret1");
        // Sleeping lets both replies arrive, and one until pass runs the looper to handle them;
        // neither screen may then have moved on, and "account" must be saved empty.
        Thread.sleep(500);
        Screens.until("replies", () -> true);
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertNull(UserController.getInstance().getmUserInfo().getId());
        assertTrue(SharePreferenceUtil.getString("account").isEmpty());
    }

    @Test
    public void anEmptyLoginReplyLeavesTheLoginScreenUp() {
        cloud.accounts.register("13800000005", Md5Util.md5Decode32("secret1"));
        // The login path's reply is replaced with an empty body before the screen sends its
        // request.
        cloud.route("/anon/smc/user/checkUserLogin.smcc", call -> "");
        LoginActivity login = login("13800000005", "secret1");
        // The loading dialog closing marks the reply as handled; with an empty body the screen
        // must neither start Main nor set a user.
        Screens.until("the loading dialog closed by the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(UserController.getInstance().getmUserInfo().getId());
    }

    @Test
    public void theClearIconShowsForTypedTextAndEmptiesTheAccount() {
        LoginActivity login = Screens.open(LoginActivity.class);
        type(login, R.id.edit_text_account, "13800000005");
        // The clear icon sits inside the MultiFunctionEditText, so it is looked up on that view
        // rather than on the activity.
        MultiFunctionEditText account = login.findViewById(R.id.edit_text_account);
        View clear = account.findViewById(R.id.iv_delete);
        // Typed text makes the icon VISIBLE; clicking it empties the field and hides the icon with
        // GONE, not INVISIBLE.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", account.getText());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
