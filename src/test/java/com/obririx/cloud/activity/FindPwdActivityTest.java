/*
 * Tests the find-password screen against the cloud's accounts. reset fills in the account,
 * requests a code, waits for the sent toast, reads the issued code with lastCode, types the new
 * password twice and confirms. Tests reach the screen from Login and from Me's password item, and
 * one test types a code that cannot match. After a reset from Me, the old session token must stop
 * resolving and the saved user must be empty.
 */
package com.obririx.cloud.activity;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.controller.LoginController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.fragment.FragmentMe;
import com.obririx.cloud.utils.Md5Util;
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.obririx.standin.CloudStandIn;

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
import static org.junit.Assert.assertFalse;

/** Reset the password from login, and from Me's password item (which logs out after). */
@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {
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
     * lastCode is read only after the sent toast, so the code requested by tv_getcode is the one
     * typed into edit_code.
     */
    private void reset(FindPwdActivity screen, String account, String pwd) {
        type(screen, R.id.edit_account, account);
        tap(screen, R.id.tv_getcode);
        toast(screen.getString(R.string.register_send_code_success));
        type(screen, R.id.edit_code, cloud.accounts.lastCode(account));
        type(screen, R.id.edit_pwd, pwd);
        type(screen, R.id.edit_re_pwd, pwd);
        tap(screen, R.id.btn_comfirm);
    }

    @Test
    public void resetFromLoginThenTheNewPasswordLogsIn() {
        // The account is registered directly on the cloud with the MD5 of "secret1", so no signup
        // screen is involved.
        cloud.accounts.register("13800000041", Md5Util.md5Decode32("secret1"));
        LoginActivity login = Screens.open(LoginActivity.class);
        tap(login, R.id.tv_forget);
        FindPwdActivity screen = follow(login, FindPwdActivity.class);
        reset(screen, "13800000041", "secret2");
        // The reset screen finishing is the success signal; the same login screen object is then
        // reused to try the new password.
        until("the reset screen closes", screen::isFinishing);

        type(login, R.id.edit_text_account, "13800000041");
        type(login, R.id.edit_text_password, "secret2");
        tap(login, R.id.btn_login);
        // Reaching MainActivity shows "secret2" now logs in.
        follow(login, MainActivity.class);
    }

    @Test
    public void resetFromMeLogsOut() {
        // An email account this time; the token is read before the reset so the cloud can be asked
        // about it after logout.
        Host.login(cloud, "user42@mail.example", "secret1");
        String id = UserController.getInstance().getmUserInfo().getId();
        String token = SharePreferenceUtil.getString(LoginController.KEY_TOKEN);
        MainActivity main = Screens.open(MainActivity.class);
        // Tab 3 is the Me fragment, whose password item opens FindPwdActivity.
        FragmentMe me = (FragmentMe) Screens.tab(main, 3);
        me.getView().findViewById(R.id.item_password_manager).performClick();
        FindPwdActivity screen = follow(main, FindPwdActivity.class);
        reset(screen, "user42@mail.example", "secret2");

        // A reset from Me is followed by LoginActivity, and the cloud is then polled until the old
        // token maps to no user.
        follow(screen, LoginActivity.class);
        until("the session ends", () -> cloud.accounts.userIdByToken(token) == null);
        // key_user_info must be empty. After freshStart, logging in with "secret2" must give the
        // same id, so the existing account's password changed and no new account was made.
        assertEquals("", SharePreferenceUtil.getString("key_user_info"));
        Screens.freshStart();
        Host.login(cloud, "user42@mail.example", "secret2");
        assertEquals(id, UserController.getInstance().getmUserInfo().getId());
    }

    @Test
    public void aWrongCodeChangesNothing() throws Exception {
        cloud.accounts.register("13800000043", Md5Util.md5Decode32("secret1"));
        FindPwdActivity screen = Screens.open(FindPwdActivity.class);
        type(screen, R.id.edit_account, "13800000043");
        tap(screen, R.id.tv_getcode);
        toast(screen.getString(R.string.register_send_code_success));
        String code = cloud.accounts.lastCode("13800000043");
        // The typed code is "111111" unless that was the issued one, in which case it is "222222",
        // so it never matches.
        type(screen, R.id.edit_code, code.equals("111111") ? "222222" : "111111");
        type(screen, R.id.edit_pwd, "secret2");
        type(screen, R.id.edit_re_pwd, "secret2");
        tap(screen, R.id.btn_comfirm);
        // Half a second of real time lets the reply arrive, and one until pass runs the looper so
        // it is handled; the screen must then still be open.
        Thread.sleep(500);
        Screens.until("the reply", () -> true);
        assertFalse(screen.isFinishing());
        // Logging in with the old "secret1" must still succeed, so the password was left
        // unchanged.
        Host.login(cloud, "13800000043", "secret1");
    }
}
