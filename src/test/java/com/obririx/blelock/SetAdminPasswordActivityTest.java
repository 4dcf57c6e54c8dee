package com.obririx.blelock;

import com.google.gson.JsonObject;
import com.obririx.blelock.page.activity.BLELockMainActivity;
import com.obririx.blelock.page.activity.SetAdminPasswordActivity;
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

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetAdminPasswordActivityTest {
    private CloudStandIn cloud;
    private BleLockDevice lock;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        LockScreens.phoneReady();
        Host.login(cloud, "13900000102", "secret1");
        lock = new BleLockDevice(cloud, "ab12", "B1B2C3D4");
        // The lock must advertise before the screen is woken, or the page has nothing to find and
        // link to.
        lock.advertise();
    }

    @After
    public void tearDown() {
        LockScreens.leave();
        cloud.stop();
    }

    /** The new lock takes the admin password, the user is bound as its admin, and the link stays for the lock page. */
    @Test
    public void setsTheAdminPasswordBindsTheLockAndKeepsTheLink() throws Exception {
        final SetAdminPasswordActivity set = LockScreens.wake(0, SetAdminPasswordActivity.class);
        LockScreens.type(set, R.id.edit_text_input_text_1, "135790");
        LockScreens.type(set, R.id.edit_text_input_text_2, "135790");
        LockScreens.tap(set, R.id.tv_submit);
        // Submitting with two matching entries moves on to the lock page; the checks below run
        // once it has opened.
        final BLELockMainActivity main = LockScreens.open(set, BLELockMainActivity.class);
        // The password typed twice is the first one the lock holds, so it was sent over the link
        // as the admin password.
        assertEquals("135790", lock.passwords().get(0));
        List<JsonObject> bound = cloud.devices.userDevices(UserController.getInstance().getmUserInfo().getId());
        assertEquals(1, bound.size());
        // Exactly one binding exists for the user, and its nxpAdmin type marks the user as admin
        // of this lock's deviceKeyid.
        assertEquals("nxpAdmin", bound.get(0).get("thirdType").getAsString());
        assertEquals(lock.record.get("deviceKeyid").getAsString(), bound.get(0).get("deviceKeyid").getAsString());
        // The set page must be gone and the lock page titled with the lock's name before the link
        // is checked, so the check runs after the hand-over between pages.
        LockScreens.until("the lock's name as title", () -> set.isDestroyed()
                && lock.name.equals(((android.widget.TextView) main.findViewById(R.id.tv_title)).getText().toString()));
        assertTrue(lock.inSession());
    }
}
