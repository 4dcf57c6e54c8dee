package com.obririx.blelock;

import android.content.Intent;
import android.widget.GridView;

import com.obririx.blelock.page.activity.SetAdminPasswordActivity;
import com.obririx.blelock.page.activity.WakeUpLockActivity;
import com.obririx.blelock.util.Constants;
import com.obririx.cloud.Host;
import com.obririx.cloud.activity.DeviceAddActivity;
import com.obririx.cloud.activity.MainActivity;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.model.DeviceType;
import com.obririx.standin.BleLockDevice;
import com.obririx.standin.CloudStandIn;
import com.smc.cloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The BLE lock type and a lock found nearby both lead to waking the lock. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddLockTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        LockScreens.phoneReady();
    }

    @After
    public void tearDown() {
        LockScreens.leave();
        cloud.stop();
    }

    @Test
    public void theLockTypeAndANearbyLockOpenTheWakeUpScreen() throws Exception {
        Host.login(cloud, "13900000109", "secret1");
        // The lock only advertises and has no admin password installed; this flow ends on the
        // screen for setting one.
        new BleLockDevice(cloud, "ab12", "J1B2C3D4").advertise();
        final MainActivity main = LockScreens.build(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits until exactly one allowed maker id is loaded, the grid exists and the user has no
        // devices. Only then is cell 0 clicked to open DeviceAddActivity.
        LockScreens.until("the lock makers known and the home grid", () -> Constants.ALLOW_CIDS.length == 1
                && main.findViewById(R.id.allDevice_listview) != null && DeviceController.getInstance().getAllDevice().isEmpty());
        ((GridView) main.findViewById(R.id.allDevice_listview)).performItemClick(null, 0, 0);
        DeviceAddActivity add = LockScreens.open(main, DeviceAddActivity.class);

        final GridView grid = add.findViewById(R.id.gridview);
        // Clicks every type whose device type is "nxp"; only the first started activity is
        // inspected below.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("nxp".equals(((DeviceType) grid.getAdapter().getItem(i)).getDevicetype())) {
                grid.performItemClick(null, i, i);
            }
        }
        Intent typed = shadowOf(add).getNextStartedActivity();
        assertEquals(WakeUpLockActivity.class.getName(), typed.getComponent().getClassName());
        assertEquals(0, typed.getIntExtra("wakeUpType", -1));

        Thread.sleep(1100);
        LockScreens.tap(add, R.id.tab_near_device);
        // The nearby list is polled until it holds the one advertised lock.
        LockScreens.until("the lock nearby", () -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        // The wake-up screen opens first, and the admin-password screen opens from it.
        LockScreens.open(LockScreens.open(add, WakeUpLockActivity.class), SetAdminPasswordActivity.class);
    }
}
