/*
 * Tests logout from the Me tab. After a confirmed logout the held user id must be cleared at once
 * and LoginActivity must follow. The cloud must then drop the token, and a fresh LoadingActivity
 * must land on Login. Cancelling the same dialog must leave both the cloud session and the held
 * user in place.
 */
package com.obririx.cloud.activity;

import android.view.View;
import android.widget.TextView;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.controller.LoginController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.obririx.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obririx.cloud.activity.Screens.follow;
import static com.obririx.cloud.activity.Screens.tap;
import static com.obririx.cloud.activity.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Log out from Me: the login screen, the local user cleared, the session ended. */
@RunWith(RobolectricTestRunner.class)
public class MeLogoutTest {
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
    public void logoutFromMeLandsOnLoginAndTheNextStartToo() {
        Host.login(cloud, "13800000071", "secret1");
        // The token is kept so the cloud can be asked afterwards whether it still maps to a user.
        String token = SharePreferenceUtil.getString(LoginController.KEY_TOKEN);
        // Setting nickName "Wang" on the cloud record gives both tabs a value that only a cloud
        // reply can bring, which the wait below looks for.
        cloud.accounts.byAccount("13800000071").addProperty("nickName", "Wang");
        MainActivity main = Screens.open(MainActivity.class);
        // Tab 0's view holds the home name and tab 3's holds the Me nickname and the logout item.
        View home = Screens.tab(main, 0).getView();
        View me = Screens.tab(main, 3).getView();
        // The home and Me tabs' own user requests are answered before the logout, not after it.
        until("both tabs show the user from the cloud", () -> "Wang".equals(((TextView) home.findViewById(R.id.tv_home_name)).getText().toString())
                && "Wang".equals(((TextView) me.findViewById(R.id.tv_me_nickname)).getText().toString()));
        me.findViewById(R.id.view_logout).performClick();
        // The dialog is found by the logout tip text; btn2 confirms here, while btn1 cancels in
        // the other test.
        tap(Screens.dialog(main, main.getString(R.string.me_logout_tip)), R.id.btn2);
        // Checked at once: Main's screens stay alive here (nothing destroys them), so a later
        // reply of theirs could store the user again.
        assertNull(UserController.getInstance().getmUserInfo().getId());

        follow(main, LoginActivity.class);
        until("the session ends", () -> cloud.accounts.userIdByToken(token) == null);
        // A new loading screen must go to Login, so nothing still saved counts as a live session.
        assertEquals(LoginActivity.class.getName(), Screens.next(Screens.open(LoadingActivity.class)).getComponent().getClassName());
    }

    @Test
    public void cancellingTheLogoutKeepsTheSession() {
        Host.login(cloud, "13800000072", "secret1");
        String id = UserController.getInstance().getmUserInfo().getId();
        MainActivity main = Screens.open(MainActivity.class);
        Screens.tab(main, 3).getView().findViewById(R.id.view_logout).performClick();
        tap(Screens.dialog(main, main.getString(R.string.me_logout_tip)), R.id.btn1);
        // After cancelling, the saved token must still map to the same id and the controller must
        // still hold that id.
        assertEquals(id, cloud.accounts.userIdByToken(SharePreferenceUtil.getString(LoginController.KEY_TOKEN)));
        assertEquals(id, UserController.getInstance().getmUserInfo().getId());
    }
}
