/*
 * Checks where LoadingActivity sends the user. It must go to LoginActivity with nothing saved and
 * to MainActivity for a saved user whose session the cloud still accepts. It must go back to
 * LoginActivity once the cloud has expired that user. Each test reads the class name of the first
 * activity the loading screen starts.
 */
package com.obririx.cloud.activity;

import com.obririx.cloud.Host;
import com.obririx.cloud.controller.UserController;
import com.obririx.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The session check (isLoginById) then Main or Login; no MQTT broker runs. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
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
     * A loading screen is opened fresh each call, and the class name of the activity it started is
     * returned for comparison.
     */
    private String screenAfterLoading() {
        return Screens.next(Screens.open(LoadingActivity.class)).getComponent().getClassName();
    }

    @Test
    public void withNoSavedUserTheAppLandsOnLogin() {
        assertEquals(LoginActivity.class.getName(), screenAfterLoading());
    }

    @Test
    public void aSavedUserWithALiveSessionLandsOnMain() {
        Host.login(cloud, "13800000011", "secret1");
        // release() is called on the controller before loading, so landing on Main does not rest
        // on the user held in it since Host.login.
        UserController.getInstance().release();
        assertEquals(MainActivity.class.getName(), screenAfterLoading());
    }

    @Test
    public void aSavedUserWhoseSessionEndedLandsOnLogin() {
        Host.login(cloud, "13800000012", "secret1");
        String id = UserController.getInstance().getmUserInfo().getId();
        // expire ends the user's session on the cloud while the saved user stays on the phone, so
        // the session check must fail and lead to Login.
        cloud.accounts.expire(id);
        assertEquals(LoginActivity.class.getName(), screenAfterLoading());
    }
}
