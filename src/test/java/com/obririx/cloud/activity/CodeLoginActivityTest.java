package com.obririx.cloud.activity;

import android.widget.TextView;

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
import static com.obririx.cloud.activity.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login with a code sent by SMS or email; codes are single-use and only the last one counts. */
@RunWith(RobolectricTestRunner.class)
public class CodeLoginActivityTest {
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

    /** The login screen the code screen was opened from. */
    private LoginActivity loginScreen;

    /**
     * Opens a new login screen each time and keeps it in loginScreen, because the move to main
     * after a code login starts from that screen, not from the code screen.
     */
    private CodeLoginAvtivity codeScreen(String account) {
        loginScreen = Screens.open(LoginActivity.class);
        tap(loginScreen, R.id.btn_login_by_code);
        CodeLoginAvtivity screen = follow(loginScreen, CodeLoginAvtivity.class);
        type(screen, R.id.edit_text_account, account);
        return screen;
    }

    @Test
    public void codeLoginOpensMain() {
        // The registered record's id is kept so the logged-in user can be matched to it at the
        // end.
        String id = cloud.accounts.register("13800000021", Md5Util.md5Decode32("secret1")).get("id").getAsString();
        final CodeLoginAvtivity screen = codeScreen("13800000021");
        tap(screen, R.id.tv_getcode);
        toast(screen.getString(R.string.register_send_code_success));
        TextView button = screen.findViewById(R.id.tv_getcode);
        // While the countdown runs, the get-code button is disabled and its label ends in "s".
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString().endsWith("s"));

        type(screen, R.id.edit_text_code, cloud.accounts.lastCode("13800000021"));
        tap(screen, R.id.btn_login);
        until("code screen closes", screen::isFinishing);
        // LoginActivity, below it, goes on to Main (TAG_LOGIN_TO_MAIN).
        follow(loginScreen, MainActivity.class);
        assertEquals(id, UserController.getInstance().getmUserInfo().getId());
    }

    @Test
    public void anOldUsedOrForeignCodeIsRefused() throws Exception {
        cloud.accounts.register("user2@mail.example", Md5Util.md5Decode32("secret1"));
        cloud.accounts.register("13800000022", Md5Util.md5Decode32("secret1"));
        CodeLoginAvtivity screen = codeScreen("user2@mail.example");
        tap(screen, R.id.tv_getcode);
        toast(screen.getString(R.string.register_send_code_success));
        String first = cloud.accounts.lastCode("user2@mail.example");
        // This phone account's code is later tried on the email account as a foreign code.
        CodeLoginAvtivity phone = codeScreen("13800000022");
        tap(phone, R.id.tv_getcode);
        until("phone code", () -> cloud.accounts.lastCode("13800000022") != null);
        // A second code replaces the first.
        CodeLoginAvtivity again = codeScreen("user2@mail.example");
        tap(again, R.id.tv_getcode);
        // The wait ends only once the email account's last code differs from the first.
        until("second code", () -> !first.equals(cloud.accounts.lastCode("user2@mail.example")));

        // Tries first the replaced code and then the other account's code; neither may log anyone
        // in.
        for (String code : new String[]{first, cloud.accounts.lastCode("13800000022")}) {
            type(again, R.id.edit_text_code, code);
            tap(again, R.id.btn_login);
        }
        // The pause and the always-true wait let the refusals arrive before the check that no user
        // is set.
        Thread.sleep(500);
        until("replies", () -> true);
        assertNull(UserController.getInstance().getmUserInfo().getId());

        // The last code issued to this account does log in.
        type(again, R.id.edit_text_code, cloud.accounts.lastCode("user2@mail.example"));
        tap(again, R.id.btn_login);
        until("login with the last code", () -> UserController.getInstance().getmUserInfo().getId() != null);
        // The next check expects no user id, so freshStart has to clear the login that just
        // happened.
        Screens.freshStart();
        // Used once, it is gone.
        tap(again, R.id.btn_login);
        Thread.sleep(500);
        until("replies", () -> true);
        assertNull(UserController.getInstance().getmUserInfo().getId());
    }

    @Test
    public void aBadAccountGetsNoCodeAndAnEmptyCodeNoLogin() {
        cloud.accounts.register("13800000023", Md5Util.md5Decode32("secret1"));
        // Ten digits, one short of the registered number, is refused as a wrong phone, and the
        // button stays enabled.
        CodeLoginAvtivity screen = codeScreen("1380000002");
        tap(screen, R.id.tv_getcode);
        toast(screen.getString(R.string.login_tip_phone_wrong));
        assertTrue(screen.findViewById(R.id.tv_getcode).isEnabled());
        type(screen, R.id.edit_text_account, "13800000023");
        // The code field is still empty, so the screen shows the code hint instead of logging in.
        tap(screen, R.id.btn_login);
        toast(screen.getString(R.string.register_code_hint));
        // No code was ever sent to the real account, since only the malformed number asked for
        // one.
        assertNull(cloud.accounts.lastCode("13800000023"));
    }
}
