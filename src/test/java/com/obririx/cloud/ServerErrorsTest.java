/*
 * Checks three ways a server problem reaches the user, each through the dialog it shows. An
 * expired token leads to a dialog whose button goes to login. An unreachable server shows the
 * network-failure text. A known error status is turned into its own message.
 */
package com.obririx.cloud;

import android.app.Dialog;

import com.obririx.cloud.activity.LoginActivity;
import com.obririx.cloud.activity.MainActivity;
import com.obririx.cloud.activity.Screens;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.net.Urls;
import com.obririx.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obririx.cloud.activity.Screens.follow;
import static com.obririx.cloud.activity.Screens.tap;
import static com.obririx.cloud.activity.Screens.type;
import static org.junit.Assert.assertTrue;

/** Token expiry (HTTP 438), a network failure and a mapped error status reach the user. */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorsTest {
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

    @Test
    public void anEndedSessionShowsTheExpiryDialogThatLeadsToLogin() {
        Host.login(cloud, "13800000061", "secret1");
        cloud.accounts.expire(UserController.getInstance().getmUserInfo().getId());
        MainActivity main = Screens.open(MainActivity.class);
        Dialog dialog = Screens.dialog(main, main.getString(R.string.home_token_expired));
        // The dialog's btn1 leads to the login screen, and main finishes behind it.
        tap(dialog, R.id.btn1);
        follow(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void noNetworkShowsTheNetworkToast() {
        // Names under the reserved .invalid domain never resolve, so every call fails without
        // reaching any server.
        System.setProperty(Urls.SERVER_SETTING, "http://stand-in.invalid");
        LoginActivity login = Screens.open(LoginActivity.class);
        type(login, R.id.edit_text_account, "13800000062");
        type(login, R.id.edit_text_password, "secret1");
        tap(login, R.id.btn_login);
        Screens.dialog(login, login.getString(R.string.net_work_fail));
    }

    @Test
    public void aMappedErrorStatusShowsItsMessage() throws Exception {
        Host.login(cloud, "13800000063", "secret1");
        // The cloud restarts without the account the app still holds: its user detail fails (10001).
        cloud.stop();
        cloud = Host.cloud();
        MainActivity main = Screens.open(MainActivity.class);
        Screens.dialog(main, main.getString(R.string.ERR_CODE_10001));
    }
}
