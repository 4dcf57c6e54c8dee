/*
 * Drives the register screen from the login screen under Robolectric and checks three things: the
 * full path to a logged-in user, the toast for each rejected entry, and a refused second
 * registration. Every test reaches the screen through registerScreen and submits through fill. The
 * codes and accounts used in the checks are read straight from cloud.accounts.
 */
package com.obririx.cloud.activity;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.Md5Util;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Register by phone or email with a code and a password, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private CloudStandIn cloud;

    /**
     * Host.start runs before Host.cloud is read. freshStart clears the saved user, account and
     * token that an earlier test in the same JVM may have left.
     */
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
     * Reaches the register screen the way a user does, by the link on the login screen, and fills
     * only the account field; the code is left to each test.
     */
    private RegisterActivity registerScreen(String account) {
        LoginActivity login = Screens.open(LoginActivity.class);
        tap(login, R.id.tv_regist);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.edit_account, account);
        return register;
    }

    /**
     * Types code, password and repeat, then taps register. Calling it again on the same screen
     * overwrites all three fields, which lets the bad-entry test try one error after another.
     */
    private void fill(RegisterActivity register, String code, String pwd, String rePwd) {
        type(register, R.id.edit_code, code);
        type(register, R.id.edit_pwd, pwd);
        type(register, R.id.edit_re_pwd, rePwd);
        tap(register, R.id.btn_register);
    }

    @Test
    public void registerWithAPhoneThenLogInWithThePassword() {
        RegisterActivity register = registerScreen("13800000031");
        tap(register, R.id.tv_getcode);
        toast(register.getString(R.string.register_send_code_success));
        // The code is the one the cloud recorded for this phone when tv_getcode was tapped.
        fill(register, cloud.accounts.lastCode("13800000031"), "secret1", "secret1");

        LoginActivity login = follow(register, LoginActivity.class);
        type(login, R.id.edit_text_password, "secret1");
        tap(login, R.id.btn_login);
        follow(login, MainActivity.class);
        assertEquals("13800000031", UserController.getInstance().getmUserInfo().getPhone());
    }

    @Test
    public void eachBadEntryShowsItsToastAndMakesNoAccount() {
        RegisterActivity register = registerScreen("user31@mail.example");
        tap(register, R.id.tv_getcode);
        toast(register.getString(R.string.register_send_code_success));
        String code = cloud.accounts.lastCode("user31@mail.example");
        // Each toast wait passes only once the latest toast has that text, so these steps rely on
        // every expected toast differing from the one before it.
        fill(register, "", "secret1", "secret1");
        toast(register.getString(R.string.register_code_null));
        fill(register, code, "secret1", "secret2");
        toast(register.getString(R.string.register_pwd_different));
        fill(register, code, "secret 1", "secret 1");
        toast(register.getString(R.string.register_pwd_err));
        // A four-character password with no space and a matching repeat, so only the length rule
        // is left to reject it.
        fill(register, code, "sec1", "sec1");
        toast(register.getString(R.string.login_tip_pwd_limit));
        // Picks a six-digit code that differs from the real one: 222222 if the cloud sent 111111,
        // otherwise 111111.
        fill(register, code.equals("111111") ? "222222" : "111111", "secret1", "secret1");
        toast("wrong or expired code");
        assertNull(cloud.accounts.byAccount("user31@mail.example"));
    }

    @Test
    public void aRegisteredAccountCannotRegisterAgain() {
        // The account is put into the cloud directly, with the password hashed by Md5Util, so the
        // app finds it already registered.
        cloud.accounts.register("13800000032", Md5Util.md5Decode32("secret1"));
        RegisterActivity register = registerScreen("13800000032");
        tap(register, R.id.tv_getcode);
        // The condition is true at once, so this runs the main looper a single time and returns.
        Screens.until("the code request", () -> true);
        fill(register, "123456", "secret2", "secret2");
        toast("already registered");
        // Ends by logging in with the first password after the refused attempt with a second one.
        Host.login(cloud, "13800000032", "secret1");
    }
}
