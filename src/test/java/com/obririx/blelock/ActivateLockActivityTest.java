package com.obririx.blelock;

import com.obririx.blelock.page.activity.ActivateLockActivity;
import com.obririx.blelock.page.activity.BLELockMainActivity;
import com.obririx.blelock.util.BLEModel;
import com.obririx.cloud.Host;
import com.obririx.cloud.controller.UserController;
import com.obririx.standin.BleLockDevice;
import com.obririx.standin.CloudStandIn;
import com.smc.cloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivateLockActivityTest {
    private CloudStandIn cloud;
    private BleLockDevice lock;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        LockScreens.phoneReady();
        Host.login(cloud, "13900000103", "secret1");
        lock = new BleLockDevice(cloud, "ab12", "C1B2C3D4").installed("246810");
        lock.advertise();
    }

    @After
    public void tearDown() {
        LockScreens.leave();
        cloud.stop();
    }

    /** A lock with an admin password asks for it; a wrong one is refused, the right one binds the lock. */
    @Test
    public void activatesWithTheAdminPasswordAndOpensTheLockPage() throws Exception {
        final ActivateLockActivity activate = LockScreens.wake(0, ActivateLockActivity.class);
        LockScreens.type(activate, R.id.edit_input_password, "111111");
        LockScreens.tap(activate, R.id.tv_submit);
        String wrong = activate.getString(R.string.blelock_password_error);
        // The refusal only shows as a toast, so the latest toast text is polled.
        LockScreens.until("the wrong password refused", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        LockScreens.type(activate, R.id.edit_input_password, "246810");
        LockScreens.tap(activate, R.id.tv_submit);
        BLELockMainActivity main = LockScreens.open(activate, BLELockMainActivity.class);
        // The main page must be opened with the lock record's id as its deviceKeyId extra.
        assertEquals(lock.record.get("id").getAsString(), main.getIntent().getStringExtra("deviceKeyId"));
        // BLEModel.adminPasswordId is static and must read 0 after activating with the admin
        // password.
        assertEquals(0, BLEModel.adminPasswordId);
        assertEquals("nxpAdmin", cloud.devices.userDevices(UserController.getInstance().getmUserInfo().getId())
                .get(0).get("thirdType").getAsString());
    }
}
